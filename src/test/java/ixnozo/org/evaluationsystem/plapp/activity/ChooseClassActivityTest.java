/*
 * Opens the class chooser with no intent and reads the class text from each adapter item's view,
 * expecting five names with the all-classes entry first.
 */
package ixnozo.org.evaluationsystem.plapp.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ixnozo.org.evaluationsystem.plapp.AppTestBase;
import ixnozo.org.evaluationsystem.plapp.R;

public class ChooseClassActivityTest extends AppTestBase {

    @Test
    public void listsItsOwnClassNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getActivityInfo throws when the manifest does not declare the activity, so an undeclared
        // screen fails here instead of at launch.
        app.getPackageManager().getActivityInfo(new ComponentName(app, ChooseClassActivity.class), 0);  // declared
        ListView list = open(ChooseClassActivity.class, null).findViewById(android.R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built straight from the adapter, so items that are off screen are read
            // as well.
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_class)).getText().toString());
        }
        assertEquals(Arrays.asList("全部", "四年级2班", "五年级1班", "五年级2班", "五年级3班"), names);
    }
}
