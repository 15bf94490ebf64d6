/*
 * Step-by-step registration wizard. currentStep indexes RegistrationStep, and next and back events
 * from the bus carry the updated model, move the index and show that step's fragment. Each new
 * fragment is added before the previous one is removed. When the index passes the last step, the
 * model is stored as a POS record plus key preferences, and the sync activity is shown. Bus
 * subscriptions are made in onCreate, and the views that showStep writes to are looked up in
 * onShow.
 */
package ru.zalnera.cashregister.ui.activity;

import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;

import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import ru.zalnera.cashregister.App;
import ru.zalnera.cashregister.commons.repo.local.db.dao.PosDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.Pos;
import ru.zalnera.cashregister.commons.repo.local.model.RegistrationModel;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.ui.base.Activity;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Fragment;
import ru.zalnera.cashregister.ui.bus.event.RegistrationBackStepEvent;
import ru.zalnera.cashregister.ui.bus.event.RegistrationNextStepEvent;
import ru.zalnera.cashregister.ui.bus.event.ResetPasswordStartEvent;
import ru.zalnera.cashregister.ui.widget.controls.CloseButton;

public class RegistrationActivity extends Activity {

    public static final String EXTRA_MODEL = "EXTRA_MODEL";

    public Label stepView;
    public Label titleView;
    public CloseButton closeBtn;

    private StackPane fragmentContainer;
    private Pane keyboardContainer;
    private Fragment lastFragment;
    private Fragment keyboardFragment;

    /**
     * Index into RegistrationStep.values(), starting at 0 (DOMAIN); 0 to 3 show a step, and 4 ends
     * the wizard.
     */
    private int currentStep = 0;

    /**
     * Replaced by the model in each next or back event, so data entered in one step reaches the
     * next fragment.
     */
    private RegistrationModel registrationModel = new RegistrationModel();

    protected RegistrationActivity(StackPane parentPane) {
        super(parentPane);
    }

    public static void show(StackPane container) {

        new RegistrationActivity(container)
                .performCreate();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Each step fragment posts its model with the event, and the model is stored before
        // moving, so the step shown next receives it.
        watch(
            getBus()
                .toObservable(RegistrationNextStepEvent.class)
                .observeOn(JavaFxScheduler.platform())
                .subscribe(action -> {
                    registrationModel = action.model;
                    next();
                })
        );

        watch(
            getBus()
                .toObservable(RegistrationBackStepEvent.class)
                .observeOn(JavaFxScheduler.platform())
                .subscribe(action -> {
                    registrationModel = action.model;
                    back();
                })
        );

        watch(
                getBus()
                        .toObservable(ResetPasswordStartEvent.class)
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(event -> {
                            ResetPasswordActivity.show(getParentPane());
                        })
        );

        // Keyboard events are moved to the FX thread before the keyboard fragment is added or
        // removed.
        watch(
            App.getKeyboardObservable().observeOn(JavaFxScheduler.platform()).subscribe(event -> {
                if(event.showKeyboard){
                    showSoftKeyboard();
                } else {
                    hideSoftKeyboard();
                }
            })
        );
    }

    @Override
    protected String getLayoutXml() {
        return "fxml/registration/scr_registration";
    }

    @Override
    public void onShow() {
        super.onShow();
        // The labels and container must be resolved here, because showStep writes to them.
        fragmentContainer = (StackPane) findNodeById("fragment_container");
        keyboardContainer = (Pane) findNodeById("keyboardContainer");
        stepView = (Label) findNodeById("stepView");
        titleView = (Label) findNodeById("titleView");
        closeBtn = (CloseButton) findNodeById("closeBtn");
        closeBtn.setOnAction(event -> closeClick());

        // Shows whichever step the index holds, which is DOMAIN on the first show.
        showStep(currentStep);
    }

    private void showSoftKeyboard() {
        keyboardFragment = getFragmentManager().add(new Fragment(keyboardContainer, "frag_soft_keyboard"));
        keyboardContainer.setVisible(true);
    }

    private void hideSoftKeyboard() {
        if(keyboardFragment!=null){
            getFragmentManager().remove(keyboardFragment);
        }
        keyboardContainer.setVisible(false);
    }

    private void showStep(int step) {
        // The old fragment is kept aside so the new one is added before the old one is removed.
        Fragment tempLastFragment = lastFragment;

        // Example: at index 3 LOCATION is shown; next raises it to 4, which equals
        // values().length, so the else branch stores the data and moves to sync.
        if(step < RegistrationStep.values().length){

            RegistrationStep registrationStep = RegistrationStep.values()[step];

            stepView.setText(String.valueOf(registrationStep.step));
            titleView.setText(String.valueOf(registrationStep.desc));

            // The layout path is the fixed prefix plus the step's layout, for example
            // fxml/registration/fragment/frag_registration_domain, and the fragment receives the
            // current model.
            lastFragment = new Fragment(fragmentContainer,"fxml/registration/fragment/" + registrationStep.layout, true)
                    .putExtras(new Bundle().putSerializable(EXTRA_MODEL, registrationModel));
            lastFragment.setAnimDestroyDelay(200);
            lastFragment.setAnimCreateTime(200);
            lastFragment.setAnimDestroyTime(100);
            getFragmentManager().add(lastFragment);

            if (tempLastFragment != null) {
                getFragmentManager().remove(tempLastFragment);
            }
        } else {
            // all steps passed: persist the registration and go on to sync
            storeRegistrationData();

            SyncActivity.show(getParentPane());
            finish();
        }
    }

    public void next() {
        currentStep++;
        showStep(currentStep);
    }

    public void back() {
        currentStep--;
        showStep(currentStep);
    }

    public void closeClick() {
        // The model is reset before leaving, and the activation screen is shown after this
        // activity finishes.
        registrationModel = new RegistrationModel();
        finish();
        ActivationActivity.show(getParentPane());
    }

    private void storeRegistrationData() {
        // The cash register id, division id and name, and serial number go to the POS record,
        // while the certificate and private key go to preferences.
        Pos pos = new Pos();
        pos.setId(registrationModel.getCashRegisterId());
        // getDivision() and getCert() are dereferenced here, so earlier steps must have filled
        // them in.
        pos.setShopId(registrationModel.getDivision().id);
        pos.setShopAddress(registrationModel.getDivision().name);
        pos.setProdSerNum(registrationModel.getSerNum());
        PosDao.getInstance().create(pos);
        PreferencesHelperProvider.get().setCashRegisterPublicKey(registrationModel.getCert().getCertificate());
        PreferencesHelperProvider.get().setCashRegisterPrivateKey(registrationModel.getCert().getPrivateKey());
    }

    /**
     * Constant order is step order; step is the 1-based number shown in stepView, desc the title,
     * and layout the fragment file name.
     */
    public enum RegistrationStep {
        DOMAIN(1, "Введите название группы", "frag_registration_domain"),
        LOGIN_PASSWORD(2, "Введите логин и пароль", "frag_registration_login_password"),
        TIME_DATE(3, "Проверьте дату и время", "frag_registration_date_time"),
        LOCATION(4, "Выберите расположение", "frag_registration_location");

        final int step;
        final String desc;
        final String layout;

        RegistrationStep(int step, String desc, String layout) {
            this.step = step;
            this.desc = desc;
            this.layout = layout;
        }
    }
}
