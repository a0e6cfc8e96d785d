/*
 * Launches Manage under Robolectric and, if the system property "folder" is set, opens that folder
 * instead. It then prints each row as "[x] " or "[ ] ", by its checkbox, followed by its label
 * with line breaks shown as " | ".
 */
package com.jd.jdtool;

import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: launches Manage under Robolectric and prints its rows. mvn -q test -Dtest=ManageStart [-Dfolder=PATH] */
@RunWith(RobolectricTestRunner.class)
public class ManageStart {

    @Test
    public void start() {
        Manage manage = Robolectric.buildActivity(Manage.class).setup().get();
        String folder = System.getProperty("folder");
        if (folder != null) {
            manage.b(folder);
        }
        ListAdapter adapter = manage.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are built straight from the adapter, so every entry prints, even those a screen
            // would not lay out.
            View row = adapter.getView(i, null, manage.getListView());
            boolean ticked = ((CheckBox) row.findViewById(R.id.chk)).isChecked();
            String text = ((TextView) row.findViewById(R.id.lbl)).getText().toString();
            System.out.println((ticked ? "[x] " : "[ ] ") + text.replace("\n", " | "));
        }
    }
}
