package net.evdenex.imui.msglist.commons.models;

/**
 * Message sender data. Rows show the display name and pass the avatar file path to the image
 * loader.
 */
public interface IUser {
    /**
     * Get user id.
     *
     * @return User id.
     */
    String getId();

    /**
     * Get user display name.
     *
     * @return User display name.
     */
    String getDisplayName();

    /**
     * Get user avatar file path.
     *
     * @return User avatarFilePath.
     */
    String getAvatarFilePath();

    /**
     * Get user role.
     *
     * @return User role.
     */
    int getRole();
}
