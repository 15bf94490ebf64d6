/*
 * Checks that the list builds rows for the adapter's items in order, two at a time. The first
 * refresh renders the first two, and shifting the content up renders the third. The adapter
 * records each item it is asked to show, and after each step that record and the content's child
 * count are captured for one final comparison.
 */
package ru.zalnera.cashregister.ui.widget.list;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import ru.zalnera.cashregister.testutil.Fx;
import ru.zalnera.cashregister.ui.base.Activity;
import ru.zalnera.cashregister.ui.base.Fragment;
import ru.zalnera.cashregister.ui.widget.list.adapters.Adapter;
import ru.zalnera.cashregister.ui.widget.list.managers.LinearLayoutManager;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ListViewAdapterTest {

    @Test
    void theListTakesTheAdaptersItemsAPageAtATimeInOrder() throws Exception {
        String result = Fx.call(() -> {
            // The activity supplies the fragment manager that the layout manager is built with,
            // and it is finished before the result is returned.
            Activity activity = new Activity(new StackPane()) {
                @Override
                protected String getLayoutXml() {
                    return "scr_base";
                }
            };
            activity.onCreate();

            List<String> shown = new ArrayList<>();
            Adapter<String> adapter = new Adapter<String>() {
                @Override
                public Fragment onCreateViewModel(Pane parentPane, int position) {
                    // Recording here gives the order in which positions are requested, one entry
                    // per row built.
                    shown.add(getItem(position));
                    return new Fragment(parentPane, "scr_base");
                }
            };
            adapter.add("a");
            adapter.add("b");
            adapter.add("c");

            ListView list = new ListView();
            // The second argument is 2, and the expected first state holds exactly two rows.
            list.setLayoutManager(new LinearLayoutManager(activity.getFragmentManager(), 2));
            list.setAdapter(adapter);
            list.notifyItemsChanged();
            String firstPage = shown + " " + list.getContent().getChildren().size();
            // Scrolling near the end of the rendered rows loads the next page.
            list.getContent().setTranslateY(-1);
            String states = firstPage + " | " + shown + " " + list.getContent().getChildren().size();

            activity.finish();
            return states;
        });
        // Trace: of three items, the first page is [a, b] with 2 children. After the scroll it is
        // [a, b, c] with 3, so c is built only when asked for, and each item only once.
        assertEquals("[a, b] 2 | [a, b, c] 3", result);
    }
}
