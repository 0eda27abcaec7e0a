/*
 * Shows a fixed list of class choices: each name in classNames becomes a Class entity whose only
 * set field is its name, and the resulting list is bound to the list view through a ClassAdapter.
 */
package ixnozo.org.evaluationsystem.plapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ixnozo.org.evaluationsystem.plapp.R;
import ixnozo.org.evaluationsystem.plapp.adapter.ClassAdapter;
import ixnozo.org.evaluationsystem.plapp.model.Class;

/**
 * 选择班级
 */
public class ChooseClassActivity extends BaseActivity {
    private ListView lvClassList;
    private Context mContext;
    private ClassAdapter classAdapter;
    /**
     * The order here is the order shown, with "全部" first.
     */
    private String[] classNames = {"全部", "四年级2班", "五年级1班", "五年级2班", "五年级3班"};
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.choose_class_activity );
        mContext = this;
        initWidget();
    }

    private void initWidget () {
        // The ListView is looked up by the platform id android.R.id.list, so the layout must
        // declare it under that id.
        lvClassList = (ListView) findViewById( android.R.id.list );
        List<Class> classList = new ArrayList<>();
        for ( String className : classNames ) {
            Class classEntity = new Class();
            classEntity.setClassName( className );
            classList.add( classEntity );
        }
        classAdapter = new ClassAdapter( mContext, classList, 0 );
        lvClassList.setAdapter( classAdapter );
    }


}
