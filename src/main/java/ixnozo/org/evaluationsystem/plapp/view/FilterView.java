package ixnozo.org.evaluationsystem.plapp.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

import ixnozo.org.evaluationsystem.plapp.adapter.FilterAdapter;
import ixnozo.org.evaluationsystem.plapp.utils.CallBack;

/**
 * Drop-down list of filter names under an anchor view. A click reports (type, position) through
 * the callback and closes the popup.
 */
public class FilterView {
    private Activity activity;
    private List<String> filterList;
    private int type;
    private PopupWindow popupWindow;
    private CallBack<Integer, Integer> callBack;

    public FilterView(Activity activity, List<String> filterList, int type) {
        this.activity = activity;
        this.filterList = filterList;
        this.type = type;
    }

    public void showPopupWindow(View anchor) {
        ListView listView = new ListView(activity);
        listView.setAdapter(new FilterAdapter(activity, filterList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The callback is set after the popup is shown, so it is read here.
                callBack.execute(type, position);
                popupWindow.dismiss();
            }
        });
        popupWindow = new PopupWindow(listView, anchor.getWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside close the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor);
    }

    public void setItemClickCallBack(CallBack<Integer, Integer> callBack) {
        this.callBack = callBack;
    }
}
