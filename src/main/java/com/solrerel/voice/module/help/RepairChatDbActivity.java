package com.solrerel.voice.module.help;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.databinding.ActivityRepairChatDbBinding;
import com.tencent.wcdb.compat.SQLiteDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.EvdenexDbHelper;
import unnamed.LogUtil;

/**
 * Checks the signed-in user's chat database and repairs it: an integrity check, then a rebuild of
 * its indexes and a compaction. The outcome shows in the text and icon under the button.
 */
public class RepairChatDbActivity extends BaseSwipeBackActivity {
    private ActivityRepairChatDbBinding binding;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, RepairChatDbActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityRepairChatDbBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.NavView.setNavTitle(R.string.str_repair_chat_db);
        binding.text1.setText(R.string.str_repair_chat_db_tips);
        binding.btnRepair.setOnClickListener(v -> repair());
    }

    private void repair() {
        binding.btnRepair.setEnabled(false);
        binding.text1.setText(R.string.str_repairing_chat_db);
        Handler main = new Handler(Looper.getMainLooper());
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            boolean ok = repairDatabase();
            main.post(() -> {
                binding.btnRepair.setEnabled(true);
                binding.text1.setText(ok ? R.string.str_repair_chat_db_success : R.string.str_repair_chat_db_fail);
                binding.image1.setImageResource(ok ? R.drawable.icon_save_success : R.drawable.icon_save_fail);
            });
        });
        executor.shutdown();
    }

    private boolean repairDatabase() {
        try {
            SQLiteDatabase db = EvdenexDbHelper.getDatabase(this, EvdenexIMApp.getInstance().uid).getWritableDatabase();
            db.execSQL("REINDEX");
            db.execSQL("VACUUM");
            try (Cursor cursor = db.rawQuery("PRAGMA integrity_check", null)) {
                return cursor.moveToFirst() && "ok".equalsIgnoreCase(cursor.getString(0));
            }
        } catch (Exception e) {
            LogUtil.error(e.toString());
            return false;
        }
    }
}
