/*
 * Profile screen that shows the saved user name and links to the record list, password change and
 * logout. Logout clears the saved password, turns off AUTO_LOGIN, resets the stored lesson
 * choices, empties the ACache store and returns to LoginActivity.
 */
package ixnozo.org.evaluationsystem.plapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ixnozo.org.evaluationsystem.plapp.R;
import ixnozo.org.evaluationsystem.plapp.simplecache.ACache;
import ixnozo.org.evaluationsystem.plapp.utils.ConstantUtils;

public class MyInfoActivity extends BaseActivity {

    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_record)
    TextView tvRecord;
    @BindView(R.id.tv_changePwd)
    TextView tvChangePwd;
    @BindView(R.id.tv_logout)
    TextView tvLogout;
    @BindView(R.id.ll_leftLayout)
    LinearLayout llLeftLayout;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_info_activity);
        ButterKnife.bind(this);

        context = this;
        // Reads the name that LoginActivity saved under USER_NAME; it is empty if none was saved.
        SharedPreferences sp = context.getSharedPreferences("userInfo", MODE_PRIVATE);
        tvName.setText(sp.getString("USER_NAME", ""));
    }

    @OnClick({R.id.ll_leftLayout, R.id.tv_record, R.id.tv_changePwd, R.id.tv_logout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_leftLayout:
                finish();
                break;
            case R.id.tv_record:
                startActivity(new Intent(context, RecordListActivity.class));
                break;
            case R.id.tv_changePwd:
                startActivity(new Intent(context, ChangePwdActivity.class));
                break;
            case R.id.tv_logout:
                SharedPreferences sp = context.getSharedPreferences("userInfo", MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                // The user name is kept so the login form is still prefilled, but AUTO_LOGIN false
                // stops LoginActivity from logging in by itself.
                edit.putString("PASSWORD", "");
                edit.putBoolean("AUTO_LOGIN", false);
                edit.apply();
                
                // Resets both the in-class and after-class lesson choices to " -0-0-0" and removes
                // both stored category ids.
                context.getSharedPreferences("lesson", Context.MODE_PRIVATE).edit().putString("choose_lesson_in_class", " -0-0-0")
                        .putString("choose_lesson_after_class", " -0-0-0").remove("categoryId_in_class").remove("categoryId_after_class").apply();

                // Clearing the cache also drops goods_list, so ExchangeActivity fetches the list
                // from the network next time.
                ACache.get(context).clear();
                // Sets the same NEED_REFRESH flag that ExchangeActivity sets after an exchange.
                ConstantUtils.NEED_REFRESH = true;//重置标志位
                startActivity(new Intent(context, LoginActivity.class));

                // Only this activity is finished here; the login screen is started just before.
                MyInfoActivity.this.finish();
                break;
        }
    }
}
