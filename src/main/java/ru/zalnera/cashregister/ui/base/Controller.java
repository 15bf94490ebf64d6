/*
 * Base for FXML controllers bound to a Fragment. Right after the FXML loads, Fragment calls
 * onAttach and then onCreate with a non-null bundle; onShow follows once the view is ready.
 * onDestroy closes the subscriptions registered through watch. Access to the fragment manager,
 * bus, progress and dialogs goes through the attached fragment.
 */
package ru.zalnera.cashregister.ui.base;

import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.domain.repo.local.cache.UserManager;
import ru.zalnera.cashregister.ui.bus.RxBus;
import ru.zalnera.cashregister.ui.dialog.Dialog;

public class Controller extends DisposableContainer implements Initializable {

    protected Fragment fragment;

    protected final UserManager userManager = UserManager.INSTANCE;

    public Controller() {
    }

    @Override
    public final void initialize(URL location, ResourceBundle resources) {

    }

    void onAttach(Fragment fragment){
        this.fragment = fragment;
    }

    public void onCreate(@NotNull Bundle bundle) {

    }

    public void onShow() {

    }

    public void reset() {

    }

    public void onDestroy() {
        close();
    }

    protected FragmentManager getFragmentManager() {
        if (fragment != null) {
            return fragment.getFragmentManager();
        }

        return null;
    }

    protected RxBus getBus() {
        if (fragment != null) {
            return fragment.getBus();
        }

        return null;
    }

    /**
     * Each fragment is removed from the manager and also from the list itself, so the list must be
     * mutable and ends up empty.
     */
    protected void removeFragments(List<Fragment> fragments) {
        if (fragments == null) return;

        Iterator<Fragment> iterator = fragments.iterator();
        while (iterator.hasNext()) {
            Fragment next = iterator.next();
            removeFragment(next);
            iterator.remove();
        }
    }

    protected void removeFragment(Fragment fragment) {
        if (fragment == null) return;

        getFragmentManager().remove(fragment);
    }

    protected void removeFragment() {
        if (fragment == null) return;

        getFragmentManager().remove(fragment);
    }

    protected void showProgress() {
        // Requires an attached fragment; before onAttach this field is null.
        this.fragment.showProgress(null);
    }

    protected void showProgress(String text) {
        this.fragment.showProgress(text);
    }

    protected void hideProgress() {
        this.fragment.hideProgress();
    }

    protected void showDialog(Dialog dialog) {
        this.fragment.showDialog(dialog);
    }
}
