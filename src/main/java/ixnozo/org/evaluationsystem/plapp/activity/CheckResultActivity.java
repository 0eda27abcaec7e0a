/*
 * Shows one student's evaluation result, passed in as the "student" extra. onCreate fetches the
 * score, the remaining exchangeable points and the deduction details, and the change icon then
 * switches between that detail list and a score-allocation panel. The allocation data is fetched
 * only on the first switch and reused after that. setLayoutVisible reads showingDetail and then
 * flips it, so after each call the flag names the view the next call will show. Both network
 * callbacks set the flag before calling setLayoutVisible to pick the view.
 */
package ixnozo.org.evaluationsystem.plapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ixnozo.org.evaluationsystem.plapp.R;
import ixnozo.org.evaluationsystem.plapp.adapter.DetailAdapter;
import ixnozo.org.evaluationsystem.plapp.adapter.ScoreAdapter;
import ixnozo.org.evaluationsystem.plapp.model.DetailRequest;
import ixnozo.org.evaluationsystem.plapp.model.EvaluationDetail;
import ixnozo.org.evaluationsystem.plapp.model.Student;
import ixnozo.org.evaluationsystem.plapp.model.response.BaseResponse;
import ixnozo.org.evaluationsystem.plapp.network.PostRequest;
import ixnozo.org.evaluationsystem.plapp.utils.CallBack;
import ixnozo.org.evaluationsystem.plapp.utils.ConstantUtils;
import ixnozo.org.evaluationsystem.plapp.view.TitleView;

/**
 * 查看评分页面
 */
public class CheckResultActivity extends BaseActivity {
    private TextView tvName, tvClassInfo, tvScore, tvLeftScore;
    private ImageView ivChange;
    private ListView lvDetail, lvScore;
    private LinearLayout llScoreLayout;
    private Context mContext;
    private boolean showingDetail = true;// true-显示扣分详情
    private boolean firstShowPer = true;// true-第一次显示配分规则
    private List<EvaluationDetail> percentList = new ArrayList<>();
    private List<EvaluationDetail> detailList = new ArrayList<>();
    private DetailAdapter detailAdapter;
    private ScoreAdapter scoreAdapter;
    private Student student = null;
    /**
     * Total score from the detail response. It stays at 1 until that response arrives, and
     * ScoreAdapter receives whatever value it holds when the allocation data returns.
     */
    private int score = 1;

    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.check_result );
        mContext = this;
        // The extra must be present, because initWidget reads its fields without a null check.
        student = (Student) getIntent().getSerializableExtra( "student" );
        setupTitleView();
        initWidget();
        getDetail();
    }

    private void setupTitleView () {
        TitleView mTitleView = (TitleView) findViewById( R.id.title_view );
        mTitleView.setLeftBtnImage( R.mipmap.btn_back );
        mTitleView.setMiddleText( getResources().getString( R.string.title4 ) );
        mTitleView.setLeftLayoutOnClicker( new View.OnClickListener() {
            @Override
            public void onClick ( View view ) {
                finish();
            }
        } );
    }

    private void initWidget () {
        tvName = (TextView) findViewById( R.id.tv_name );
        tvClassInfo = (TextView) findViewById( R.id.tv_classInfo );
        tvScore = (TextView) findViewById( R.id.tv_score );
        tvLeftScore = (TextView) findViewById( R.id.tv_leftScore );
        ivChange = (ImageView) findViewById( R.id.iv_change );
        lvDetail = (ListView) findViewById( R.id.lv_detailList );
        lvScore = (ListView) findViewById( R.id.lv_scoreList );
        llScoreLayout = (LinearLayout) findViewById( R.id.score_layout );
        tvName.setText( student.getRealName() );
        // For grade 5, class 2 and number 12 this gives "5年级2班 12号".
        tvClassInfo.setText( String.format( "%s年级%s班 %s号", student.getGradeId(), student.getClassId(), student.getStudentNum() ) );
        ivChange.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick ( View view ) {
                // Until the allocation data has arrived once, each tap requests it. After that, a
                // tap only toggles the visible view.
                if( firstShowPer ) {
                    getDetailPercent();
                } else {
                    setLayoutVisible();
                }
            }
        } );
    }

    /**
     * 扣分详情
     */
    private void getDetail () {
        PostRequest request = new PostRequest( mContext );
        DetailRequest detailRequest = new DetailRequest();
        detailRequest.setToken( ConstantUtils.token );
        detailRequest.setStudentCode( student.getStudentCode() );
        request.setParams( "/api-index-pingjiaTimeInfo.html", detailRequest );
        request.setResponseCallBack( new CallBack<String, BaseResponse>() {
            @Override
            public void execute ( String msg, BaseResponse response ) {
                // The score is kept in a field because getDetailPercent later hands it to
                // ScoreAdapter.
                score = response.getScore();
                tvScore.setText( score + "" );
                tvLeftScore.setText( String.format( "剩余可兑换积分：%s", response.getLeftScore() ) );
                detailList = response.getDetailList();
                detailAdapter = new DetailAdapter( mContext, detailList );
                lvDetail.setAdapter( detailAdapter );
                // Setting the flag to true here makes setLayoutVisible show the detail list and
                // hide the score panel, which leaves the flag false.
                showingDetail = true;
                setLayoutVisible();
            }
        } );
    }

    /**
     * 配分规则
     */
    private void getDetailPercent () {
        PostRequest request = new PostRequest( mContext );
        DetailRequest detailRequest = new DetailRequest();
        detailRequest.setToken( ConstantUtils.token );
        detailRequest.setStudentCode( student.getStudentCode() );
        request.setParams( "/api-index-pingjiaScoreInfo.html", detailRequest );
        request.setResponseCallBack( new CallBack<String, BaseResponse>() {
            @Override
            public void execute ( String msg, BaseResponse response ) {
                // firstShowPer is cleared only when a response arrives, so the next tap toggles
                // the view instead of fetching again.
                firstShowPer = false;
                // Setting the flag to false here makes setLayoutVisible show the score panel and
                // hide the detail list, which leaves the flag true, so the next tap goes back to
                // the details.
                showingDetail = false;
                setLayoutVisible();
                percentList = response.getDetailList();
                scoreAdapter = new ScoreAdapter( mContext, percentList, score );
                lvScore.setAdapter( scoreAdapter );
            }
        } );
    }

    /**
     * Trace: the details load, so the list shows and the flag ends false. The first tap fetches,
     * sets the flag false, shows the panel and ends true. The next tap shows the details and ends
     * false, and the one after that shows the panel again.
     */
    private void setLayoutVisible () {
        if( showingDetail ) {
            ivChange.setImageResource( R.mipmap.btn_showprecent );
            llScoreLayout.setVisibility( View.GONE );
            lvDetail.setVisibility( View.VISIBLE );
            showingDetail = false;
        } else {
            ivChange.setImageResource( R.mipmap.btn_showhis );
            llScoreLayout.setVisibility( View.VISIBLE );
            lvDetail.setVisibility( View.GONE );
            showingDetail = true;
        }
    }
}
