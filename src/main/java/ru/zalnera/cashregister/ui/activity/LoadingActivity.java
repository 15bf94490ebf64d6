/*
 * Shows a loading screen whose text can change while it is visible. show creates and starts the
 * activity and returns its id. updateText looks the activity up by that id and pushes new text
 * into a BehaviorSubject. observeText exposes that subject read-only, so a new observer gets the
 * current text at once.
 */
package ru.zalnera.cashregister.ui.activity;

import io.reactivex.Observable;
import io.reactivex.annotations.Nullable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import ru.zalnera.cashregister.ui.base.Activity;
import ru.zalnera.cashregister.ui.base.ActivityManager;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Fragment;
import ru.zalnera.cashregister.ui.controller.loading.LoadingController;

public class LoadingActivity extends Activity {
    /**
     * Starts with a default text, and toSerialized makes onNext calls from several threads deliver
     * one at a time.
     */
    private final Subject<String> text = BehaviorSubject.createDefault("ОЖИДАЙТЕ").toSerialized();

    protected LoadingActivity(StackPane parentPane) {
        super(parentPane);
    }

    /**
     * Показать Activity с экраном загрузки
     * @param container контейнер для Loading Activity
     * @return id активити, нужен для иземенения текста во время загрузки
     */
    public static String show(StackPane container, @Nullable String text) {
        LoadingActivity activity = new LoadingActivity(container);
        if (text!=null){
            activity.text.onNext(text);
            // The text is also passed under LoadingController.EXTRA_TEXT, and onShow hands these
            // extras to the loading fragment.
            activity.putExtras(new Bundle().putString(LoadingController.EXTRA_TEXT, text));
        }
        activity.performCreate();
        return activity.getId();
    }

    public static void updateText(String id, String value) {
        Activity activity = ActivityManager.INSTANCE.get(id);
        // An unknown id, or an id that belongs to another kind of activity, is ignored.
        if (activity instanceof LoadingActivity) {
            ((LoadingActivity) activity).text.onNext(value);
        }
    }

    public Observable<String> observeText() {
        // hide() stops callers from casting the result back to the subject and pushing values.
        return text.hide();
    }

    @Override
    public void onShow() {
        super.onShow();
        getFragmentManager().add(
                new Fragment((Pane) findNodeById("content"), "frag_loading").putExtras(getExtra())
        );
    }

    @Override
    protected String getLayoutXml() {
        return "scr_loading";
    }
}
