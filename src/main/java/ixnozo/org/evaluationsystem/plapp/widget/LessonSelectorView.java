/*
 * Popup that lets the user pick a grade, a subject within that grade and a content category within
 * that subject on three linked wheels, then fetches the evaluation items for the chosen category.
 * updateSelector fills the wheels from a Grade tree. Picking a grade rebuilds the subject and
 * content wheels, picking a subject rebuilds the content wheel, and picking content sets
 * categoryId. Save posts categoryId, stores it in preferences once the response arrives, and
 * passes a formatted label and the evaluation list to the callback; cancel passes an empty label
 * and null. The host activity's window is dimmed while the popup is shown.
 */
package ixnozo.org.evaluationsystem.plapp.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ixnozo.org.evaluationsystem.plapp.R;
import ixnozo.org.evaluationsystem.plapp.model.BaseRequest;
import ixnozo.org.evaluationsystem.plapp.model.Evaluation;
import ixnozo.org.evaluationsystem.plapp.model.Grade;
import ixnozo.org.evaluationsystem.plapp.model.response.BaseResponse;
import ixnozo.org.evaluationsystem.plapp.network.PostRequest;
import ixnozo.org.evaluationsystem.plapp.utils.CallBack;
import ixnozo.org.evaluationsystem.plapp.utils.ConstantUtils;
import ixnozo.org.evaluationsystem.plapp.utils.DeviceUtils;

/**
 * 年级/学科/内容选择菜单
 */

public class LessonSelectorView extends PopupWindow {

    private WheelView mGrade = null;
    private WheelView mSubject = null;
    private WheelView mContent = null;

    /**
     * Display names for the three wheels. Each adapter holds the same list object, so these lists
     * are cleared and refilled in place, never reassigned, and each change is followed by
     * notifyDataSetChanged.
     */
    private List<String> gradeList = new ArrayList<>();
    private List<String> subjectList = new ArrayList<>();
    private List<String> contentList = new ArrayList<>();
    /**
     * Parallel to contentList: entry i is the category id of content item i, so the two lists are
     * always cleared and rebuilt together.
     */
    private List<Integer> categoryIdList = new ArrayList<>();

    private LessonAdapter gradeAdapter = null;
    private LessonAdapter subjectAdapter = null;
    private LessonAdapter contentAdapter = null;

    /**
     * Grade tree last passed to updateSelector. gradeList is built from it in the same order, so a
     * grade wheel position indexes it directly.
     */
    private List<Grade> chooseList = new ArrayList<>();
    /**
     * Category id sent by the save request. It keeps its last value until a content item is picked
     * or a wheel rebuild selects the first category.
     */
    private int categoryId = 0;

    /**
     * Receives the result of save or cancel. It must be set through setCallLessonBack before
     * either button is tapped, because both handlers call it without a check.
     */
    private CallBack<String, ArrayList<Evaluation>> callLessonBack;

    private View contentView;
    /**
     * Host activity; its window alpha is changed to dim the screen behind the popup.
     */
    private Activity context;
    private SharedPreferences spLesson;
    /**
     * Decides which preference key the saved category id is written to.
     */
    private boolean isInClass = true;

    public LessonSelectorView(Activity context, int height, boolean isInClass)
    {
        this.context = context;
        this.isInClass = isInClass;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.lesson_choice, null);
        setContentView(contentView);

        // The height argument is only logged; the popup takes the full window width and wraps its
        // content height.
        Log.d("tag", "height： " + height);
        this.setWidth(DeviceUtils.getWindowWidth(context));
        // 设置弹出窗体的高度
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 点击窗体外部可关闭
        this.setOutsideTouchable(true);
        // Closed by a tap outside or by back as well as by its buttons, so the dim is lifted here
        this.setOnDismissListener(new OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                backgroundAlpha(1f);
            }
        });
        // 刷新状态
        this.update();

        spLesson = context.getSharedPreferences("lesson", Context.MODE_PRIVATE);
        // Runs after the content view is set and the preferences are opened, because it looks up
        // the buttons and wheels inside contentView.
        init();
    }

    /**
     * 显示popupWindow
     *
     * @param parent
     */
    public void showPopupWindow(View parent)
    {
        // Dims the host activity window while the popup is shown; any dismissal restores full
        // opacity.
        backgroundAlpha(0.6f);
        // Anchored to the bottom centre of the parent's window with zero offset, after which the
        // slide-in animation plays on the content view.
        this.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        Animation slideInAnim = AnimationUtils.loadAnimation(context, R.anim.abc_slide_in_bottom);
            // 控件开始动画
        contentView.startAnimation(slideInAnim);
    }

    /**
     * 关闭popupWindow
     */
    public void dismissView()
    {
        backgroundAlpha(1f);
        dismiss();
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha 0.0f full transparent, 1.0f
     *                completely opaque
     */
    private void backgroundAlpha(float bgAlpha)
    {
        // Changing the activity window's alpha fades everything behind the popup: 0.6 while it is
        // shown, 1 when it is closed.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        context.getWindow().setAttributes(lp);
    }

    private void init()
    {
        TextView tvCancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        TextView tvSave = (TextView) contentView.findViewById(R.id.tv_save);

        initWheelViews();

        // Save closes the popup straight away. The callback is not called here but from the
        // response handler set up in getEvaluationItems.
        tvSave.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                getEvaluationItems();
                dismissView();
            }
        });

        // Cancel makes no request and reports an empty label and a null list.
        tvCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                callLessonBack.execute("", null);
                dismissView();
            }
        });
    }

    private void initWheelViews()
    {
        mGrade = (WheelView) contentView.findViewById(R.id.wheel_grade);
        mSubject = (WheelView) contentView.findViewById(R.id.wheel_subject);
        mContent = (WheelView) contentView.findViewById(R.id.wheel_content);

        // Adapters start with empty lists, so the wheels stay empty until updateSelector fills
        // them.
        gradeAdapter = new LessonAdapter(gradeList);
        subjectAdapter = new LessonAdapter(subjectList);
        contentAdapter = new LessonAdapter(contentList);

        // No wrap-around: scrolling stops at the first and last item.
        mGrade.setScrollCycle(false);
        mSubject.setScrollCycle(false);
        mContent.setScrollCycle(false);

        mGrade.setOnItemSelectedListener(gradeListener);
        mSubject.setOnItemSelectedListener(subjectListener);
        mContent.setOnItemSelectedListener(contentListener);

        mGrade.setUnselectedAlpha(0.5f);
        mSubject.setUnselectedAlpha(0.5f);
        mContent.setUnselectedAlpha(0.5f);

        mGrade.setAdapter(gradeAdapter);
        mSubject.setAdapter(subjectAdapter);
        mContent.setAdapter(contentAdapter);
    }

    /**
     * Rebuilds all three wheels from list. Every grade name is shown, but only the subjects of the
     * grade at index grade, and only the categories of that grade's subject at index subject. For
     * example, with three grades, grade 1 and subject 0, the grade wheel gets three names, the
     * subject wheel the second grade's subjects, and the content wheel the categories of its first
     * subject. An out-of-range grade or subject leaves the lower wheels empty; content only sets a
     * wheel position. categoryId is not changed here.
     */
    public void updateSelector(List<Grade> list, int grade, int subject, int content)
    {
        chooseList = list;
        gradeList.clear();
        subjectList.clear();
        contentList.clear();
        categoryIdList.clear();

        for (int i = 0; i < list.size(); i++)
        {
            gradeList.add(list.get(i).getName());
            if (i == grade)
            {
                for (int j = 0; j < list.get(i).getSubject().size(); j++)
                {
                    subjectList.add(list.get(i).getSubject().get(j).getName());
                    if (j == subject)
                    {
                        for (int k = 0; k < list.get(i).getSubject().get(j).getCategory().size(); k++)
                        {
                            contentList.add(list.get(i).getSubject().get(j).getCategory().get(k).getName());
                            categoryIdList.add(list.get(i).getSubject().get(j).getCategory().get(k).getCategoryId());
                        }
                    }
                }
            }

        }

        // The adapters are notified before setSelection so that the positions refer to the new
        // lists.
        gradeAdapter.notifyDataSetChanged();
        subjectAdapter.notifyDataSetChanged();
        contentAdapter.notifyDataSetChanged();

        mGrade.setSelection(grade, true);
        mSubject.setSelection(subject, true);
        mContent.setSelection(content, true);
    }

    /**
     * Shows the selected row at size 18 in near-black and shrinks the rows on either side back to
     * 15, then rebuilds the lower wheels for the new grade. The view's tag, parsed as an integer,
     * is used as the child index for finding those neighbours.
     */
    private TosAdapterView.OnItemSelectedListener gradeListener = new TosAdapterView.OnItemSelectedListener()
    {

        @Override
        public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id)
        {
            WheelTextView text = (WheelTextView) view;
            text.setTextSize(18);
            text.setTextColor(context.getResources().getColor(R.color.text_near_black));

            int pos = Integer.parseInt(view.getTag().toString());
            if (pos < parent.getChildCount() - 1)
            {
                WheelTextView next = (WheelTextView) parent.getChildAt(pos + 1);
                next.setTextSize(15);
            }
            if (pos > 0)
            {
                WheelTextView prev = (WheelTextView) parent.getChildAt(pos - 1);
                prev.setTextSize(15);
            }
            updateSubjectAndContentWheels();
        }

        @Override
        public void onNothingSelected(TosAdapterView<?> parent)
        {

        }
    };

    /**
     * Reads the current grade position, refills the subject wheel with that grade's subjects and
     * moves it to the first one. It then refills the content wheel with that subject's categories
     * and makes the first category the current categoryId. If the new content list is empty,
     * categoryId keeps its previous value.
     */
    private void updateSubjectAndContentWheels()
    {
        int selectGrade = mGrade.getSelectedItemPosition();
        int selectSubject = mSubject.getSelectedItemPosition();
        // -1 means the subject wheel has no position yet; 0 is used instead.
        if (selectSubject == -1)
        {
            selectSubject = 0;
        }
        subjectList.clear();

        for (int i = 0; i < chooseList.get(selectGrade).getSubject().size(); i++)
        {
            subjectList.add(chooseList.get(selectGrade).getSubject().get(i).getName());
        }

        subjectAdapter.notifyDataSetChanged();
        if (subjectList != null && subjectList.size() > 0)
        {
            mSubject.setSelection(0, true);
            // 学科已重置为第一项，内容列表按该学科加载
            selectSubject = 0;
        }

        if (contentList != null)
        {
            contentList.clear();
            categoryIdList.clear();
            for (int j = 0; j < chooseList.get(selectGrade).getSubject().get(selectSubject).getCategory().size(); j++)
            {
                contentList.add(chooseList.get(selectGrade).getSubject().get(selectSubject).getCategory().get(j).getName());
                categoryIdList.add(chooseList.get(selectGrade).getSubject().get(selectSubject).getCategory().get(j).getCategoryId());
            }

            contentAdapter.notifyDataSetChanged();
            if (categoryIdList != null && categoryIdList.size() > 0)
            {
                categoryId = categoryIdList.get(0);
                mContent.setSelection(0, true);
            }
        }
    }

    /**
     * Same row highlighting as the grade wheel. Only the content wheel is rebuilt here, because
     * the grade has not changed.
     */
    private TosAdapterView.OnItemSelectedListener subjectListener = new TosAdapterView.OnItemSelectedListener()
    {

        @Override
        public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id)
        {
            WheelTextView text = (WheelTextView) view;
            text.setTextSize(18);
            text.setTextColor(context.getResources().getColor(R.color.text_near_black));

            int pos = Integer.parseInt(view.getTag().toString());
            if (pos < parent.getChildCount() - 1)
            {
                WheelTextView next = (WheelTextView) parent.getChildAt(pos + 1);
                next.setTextSize(15);
            }
            if (pos > 0)
            {
                WheelTextView prev = (WheelTextView) parent.getChildAt(pos - 1);
                prev.setTextSize(15);
            }
            updateContentWheel();
        }

        @Override
        public void onNothingSelected(TosAdapterView<?> parent)
        {

        }
    };

    /**
     * Refills contentList and categoryIdList from the categories of the selected grade and
     * subject, and moves both categoryId and the wheel to the first category. An empty list leaves
     * categoryId unchanged.
     */
    private void updateContentWheel()
    {
        int selectGrade = mGrade.getSelectedItemPosition();
        int selectSubject = mSubject.getSelectedItemPosition();
        if (selectSubject == -1)
        {
            selectSubject = 0;
        }

        if (contentList != null)
        {
            contentList.clear();
            categoryIdList.clear();
            for (int j = 0; j < chooseList.get(selectGrade).getSubject().get(selectSubject).getCategory().size(); j++)
            {
                contentList.add(chooseList.get(selectGrade).getSubject().get(selectSubject).getCategory().get(j).getName());
                categoryIdList.add(chooseList.get(selectGrade).getSubject().get(selectSubject).getCategory().get(j).getCategoryId());
            }

            contentAdapter.notifyDataSetChanged();
            if (categoryIdList != null && categoryIdList.size() > 0)
            {
                categoryId = categoryIdList.get(0);
                mContent.setSelection(0, true);
            }
        }
    }

    private TosAdapterView.OnItemSelectedListener contentListener = new TosAdapterView.OnItemSelectedListener()
    {

        @Override
        public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id)
        {
            WheelTextView text = (WheelTextView) view;
            text.setTextSize(18);
            text.setTextColor(context.getResources().getColor(R.color.text_near_black));

            int pos = Integer.parseInt(view.getTag().toString());
            if (pos < parent.getChildCount() - 1)
            {
                WheelTextView next = (WheelTextView) parent.getChildAt(pos + 1);
                next.setTextSize(15);
            }
            if (pos > 0)
            {
                WheelTextView prev = (WheelTextView) parent.getChildAt(pos - 1);
                prev.setTextSize(15);
            }
            // position indexes categoryIdList, which lines up item for item with the content
            // wheel.
            categoryId = categoryIdList.get(position);
            Log.d("tag", "position: " + position + " id: " + categoryId + "  name: " + contentList.get(position));
        }

        @Override
        public void onNothingSelected(TosAdapterView<?> parent)
        {

        }
    };

    /**
     * Builds the label passed to the save callback: the grade name and subject name joined with no
     * gap, a space, the content name, then the three wheel positions separated by dashes. For
     * grade "G1", subject "Math" and content "Add" at positions 0, 1 and 2 the result is "G1Math
     * Add-0-1-2". With no subjects the name part becomes "G1 ", and with no content it becomes
     * "G1Math ".
     */
    private String formatData()
    {
        int selectGrade = mGrade.getSelectedItemPosition();
        int selectSubject = mSubject.getSelectedItemPosition();
        int selectContent = mContent.getSelectedItemPosition();

        String lessonName;
        if (subjectList != null && subjectList.size() == 0)
        {
            lessonName = String.format("%s%s %s", gradeList.get(selectGrade), "", "");
        }
        else if (contentList != null && contentList.size() == 0)
        {
            lessonName = String.format("%s%s %s", gradeList.get(selectGrade), subjectList.get(selectSubject), "");
        }
        else
        {
            lessonName = String.format("%s%s %s", gradeList.get(selectGrade), subjectList.get(selectSubject), contentList.get(selectContent));

        }
        return lessonName + "-" + selectGrade + "-" + selectSubject + "-" + selectContent;
    }

    /**
     * Wheel adapter over one of the name lists. Item ids are the positions, and each row is a text
     * view of fixed height.
     */
    private class LessonAdapter extends BaseAdapter
    {

        int mHeight = 50;
        List<String> mData = null;

        private LessonAdapter(List<String> data)
        {
            // 50 dp is converted to pixels once and used as the row height for every view this
            // adapter creates.
            mHeight = DeviceUtils.dp2px(LessonSelectorView.this.context, mHeight);
            mData = data;
        }

        public int getCount()
        {
            return mData.size();
        }

        public Object getItem(int i)
        {
            return mData.get(i);
        }

        public long getItemId(int i)
        {
            return i;
        }

        public View getView(final int position, View view, ViewGroup viewGroup)
        {
            WheelTextView text;

            // New rows start at size 15, gray and centred; recycled rows are reused as they are
            // and only get new text.
            if (view == null)
            {
                text = new WheelTextView(context);

                text.setLayoutParams(new TosGallery.LayoutParams(TosGallery.LayoutParams.MATCH_PARENT, mHeight));
                text.setTextSize(15);
                text.setGravity(Gravity.CENTER);
                text.setTextColor(LessonSelectorView.this.context.getResources().getColor(R.color.gray));
            } else
            {
                text = (WheelTextView) view;
            }

            //默认最多展示15个字，超出部分省略
            String content = mData.get(position).length() > 15 ? mData.get(position).substring(0, 15) + "..." : mData.get(position);
            // A name longer than 15 characters shows its first 15 plus "...", so a 20-character
            // name is shown as 18 characters.
            text.setText(content);

            return text;
        }
    }

    public void setCallLessonBack(CallBack<String, ArrayList<Evaluation>> callLessonBack)
    {
        this.callLessonBack = callLessonBack;
    }

    /**
     * Posts the token and the current categoryId. When the response arrives, the id is saved under
     * the in-class or after-class key of the "lesson" preferences. The callback then gets
     * formatData's label and the response's evaluation list; formatData reads the wheel positions
     * at that moment.
     */
    private void getEvaluationItems()
    {
        PostRequest request = new PostRequest(context);
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.setToken(ConstantUtils.token);
        baseRequest.setCategoryId(categoryId);
        request.setParams("/api-index-showTwoCategory.html", baseRequest);
        request.setResponseCallBack(new CallBack<String, BaseResponse>()
        {
            @Override
            public void execute(String s, BaseResponse response)
            {
                SharedPreferences.Editor edit = spLesson.edit();
                edit.putInt(isInClass ? "categoryId_in_class" : "categoryId_after_class", categoryId);    //课堂教学/课后服务
                // apply updates the in-memory preferences at once and writes them to disk in the
                // background.
                edit.apply();
                callLessonBack.execute(formatData(), response.getEvaluationList());
            }
        });
    }
}
