package com.solrerel.voice.module.account.management

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.solrerel.voice.R
import com.solrerel.voice.databinding.ActivitySubAccountBinding
import com.solrerel.voice.entity.AccountBean
import com.solrerel.voice.entity.UserBean
import com.solrerel.voice.module.speaker.main.fragment.ContactFragment
import com.solrerel.voice.module.speaker.main.fragment.UserFragment
import com.solrerel.voice.util.AppPrefs
import unnamed.JsonUtils

/**
 * The main screen of a sub-account (a Wi-Fi device's account that the logged-in user manages):
 * its contacts and its profile, with the sub-account's own token. While one is open, the app's
 * lists and requests work for that sub-account (isForeground()).
 */
class SubAccountActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySubAccountBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        openCount++
        binding = ActivitySubAccountBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val contactFragment = ContactFragment()
        contactFragment.arguments = Bundle().apply { putString("token", token) }
        val fragments = arrayOf<Fragment>(contactFragment, UserFragment())
        binding.ViewPager.setAdapter(object : FragmentStateAdapter(this) {
            override fun createFragment(position: Int): Fragment = fragments[position]
            override fun getItemCount(): Int = fragments.size
        })
        binding.ViewPager.setPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                binding.MainTab.setCurrentItem(position)
            }
        })
        binding.MainTab.setTabIds(listOf(R.id.Tab_contact, R.id.Tab_user))
        binding.MainTab.setOnTabChangeListener { _, index ->
            binding.ViewPager.setCurrentItem(index)
            true
        }
    }

    override fun onDestroy() {
        openCount--
        super.onDestroy()
    }

    companion object {
        private var openCount = 0

        /** The sub-account's user record, set before the screen opens (an empty one until then). */
        @JvmStatic
        var currentUser: UserBean = UserBean()

        /** The sub-account's token: requests made for the sub-account carry it. */
        @JvmStatic
        var token: String? = null

        private var account: AccountBean? = null

        /** A switch to another account is under way. */
        @JvmStatic
        var switchingAccount = false

        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, SubAccountActivity::class.java))
        }

        /** A sub-account screen is open, so lists and requests are the sub-account's. */
        @JvmStatic
        fun isForeground(): Boolean = openCount > 0

        /** The sub-account as an account: the one saved last, else one made from currentUser. */
        @JvmStatic
        fun getAccount(): AccountBean = account ?: AccountBean().apply {
            setUid(currentUser.uid)
            nickName = currentUser.nickName
            icon = currentUser.icon
            setToken(this@Companion.token)
        }

        @JvmStatic
        fun saveAccount(account: AccountBean) {
            this.account = account
        }

        /** The contacts the sub-account alarms on a key press, as FriendInfoActivity stores them. */
        @JvmStatic
        fun getKeyAlarmContacts(): MutableList<Long> {
            val json = AppPrefs.getUserPrefs(getAccount().uidLong).getString("keyAlarmFortifyContacts")
            return if (json.isNullOrEmpty()) mutableListOf() else JsonUtils.parseList(json, Long::class.javaObjectType)
        }
    }
}
