/*
 * Lists SongBean rows and highlights the one song whose id matches selectedSongId. setSongs copies
 * songs into the list the adapter reads. When the adapter binds a row, it colours and marks the
 * matching row and clears the play flag on any other song. Row taps are turned into
 * header-adjusted positions and passed with the song to the listener. playSong either toggles play
 * on the current song or makes a new song current.
 */
package com.solrerel.voice.module.soundbox.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrerel.voice.R;

import java.util.ArrayList;
import java.util.List;

import net.evdenex.app.telphone.core.SongBean;

public class SongListView extends ListView implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    public Context context;
    public SongAdapter adapter;
    public List songs;
    public OnSongClickListener listener;
    public int selectedPosition = -1;
    /**
     * Id of the highlighted song; -1 until setSelSongId or playSong sets it.
     */
    public int selectedSongId = -1;

    public SongListView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public SongListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public SongListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    /**
     * Removes header rows from an adapter position so it indexes songs. Positions inside the
     * header area map to 0: with 2 headers, position 5 gives 3 and position 1 gives 0.
     */
    public final int toDataPosition(int position) {
        int dataPosition = 0;
        if (position >= getHeaderViewsCount()) {
            dataPosition = position - getHeaderViewsCount();
        }

        return dataPosition;
    }

    public final void initView() {
        adapter = new SongAdapter();
        songs = new ArrayList();
        setAdapter(adapter);
        setOnItemClickListener(this);
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    /**
     * For the current song, this toggles play and returns false. For any other song, it sets play,
     * makes that song current and returns true. The previous song's play flag is cleared the next
     * time its row is bound.
     */
    public boolean playSong(SongBean song) {
        if (selectedSongId == song.getId()) {
            song.setPlay(!song.isPlay());
            adapter.notifyDataSetChanged();
            return false;
        } else {
            song.setPlay(true);
            setSelSongId(song.getId());
            return true;
        }
    }

    public void setSongs(List songs) {
        // Cleared before the null check, so passing null empties the list.
        this.songs.clear();
        if (songs != null) {
            this.songs.addAll(songs);
        }
        adapter.notifyDataSetChanged();
    }

    public void setOnSongListListener(SongListView.OnSongClickListener listener) {
        this.listener = listener;
    }

    public void setSelSongId(int selSongId) {
        this.selectedSongId = selSongId;
        // Rebinding the visible rows also clears play on every visible song that is not current.
        refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // The song is fetched from the parent's adapter using the raw list position, while the
            // listener gets the header-adjusted index.
            SongBean song = (SongBean) parent.getAdapter().getItem(position);
            listener.onSongClick(toDataPosition(position), song);
        }
    }

    @Override
    public void onClick(View v) {

    }

    public class SongAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return songs.size();
        }

        @Override
        public SongBean getItem(int position) {
            return (SongBean) songs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // Inflated against the parent without attaching, so the row layout's root layout
                // params take effect.
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.view_soundbox_song_list_item, parent,
                        false);
                viewHolder = new ViewHolder();
                viewHolder.cycleIcon = (ImageView) convertView
                        .findViewById(R.id.ImageView_cycle_icon);
                viewHolder.songNameView = (TextView) convertView
                        .findViewById(R.id.TextView_songName);
                viewHolder.singerView = (TextView) convertView
                        .findViewById(R.id.TextView_singer);
                viewHolder.selectedMark = convertView
                        .findViewById(R.id.v_selected);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            SongBean song = (SongBean) songs.get(position);
            if (selectedSongId == song.getId()) {
                viewHolder.songNameView.setText(song.getSongName());
                viewHolder.singerView.setText(song.getSinger());
                viewHolder.selectedMark.setVisibility(View.VISIBLE);
                viewHolder.singerView.setTextColor(getResources()
                        .getColor(R.color.colorPrimary));
                viewHolder.songNameView.setTextColor(getResources().getColor(
                        R.color.colorPrimary));
            } else {
                // Binding a row that is not current resets that song's play flag as a side effect.
                song.setPlay(false);
                // INVISIBLE keeps the mark's space, so text in selected and unselected rows lines
                // up.
                viewHolder.selectedMark.setVisibility(View.INVISIBLE);
                viewHolder.singerView.setTextColor(getResources().getColor(
                        R.color.colorBlack_8A));
                viewHolder.songNameView.setTextColor(getResources().getColor(
                        R.color.colorBlack_8A));
            }

            // Both texts are set here for every row, which repeats the assignments made in the
            // selected branch.
            viewHolder.singerView.setText(song.getSinger());
            viewHolder.songNameView.setText(song.getSongName());

            return convertView;
        }

        public class ViewHolder {

            public ImageView cycleIcon;
            public TextView songNameView;
            public TextView singerView;
            public View selectedMark;
        }
    }

    public interface OnSongClickListener {

        /**
         * position is the index into the song list after header rows are removed.
         */
        void onSongClick(int position, SongBean song);
    }
}
