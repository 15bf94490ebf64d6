/*
 * Runs the registration step in which the user picks a company, a division, a cash register place,
 * a cash register device and a tax system, then registers the connected device on the server.
 * onCreate links each read-only field's focus to a list shown in rightPane. List clicks come back
 * as RegistrationListItemSelectEvent on the bus and are routed by whichever field was focused
 * last. The selections form a chain: choosing a company resets the selections below it, and each
 * refresh method passes the reset down, while server loads fill the company and division view
 * models on demand. At start the connected device is read, and if the server already knows its
 * serial number the location is prefilled from that record; otherwise companies load for a manual
 * choice. onComplete obtains a certificate when the model has none, then opens a session, logs in,
 * and creates or updates the server record before posting RegistrationNextStepEvent.
 */
package ru.zalnera.cashregister.ui.controller.registration;

import com.annimon.stream.Optional;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.rxjavafx.observables.JavaFxObservable;
import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.data.processor.cash_register_selection.model.CashRegisterItem;
import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.CashRegisterHolder;
import ru.zalnera.cashregister.commons.kkt.config.CashRegisterModel;
import ru.zalnera.cashregister.commons.kkt.model.TaxSystem;
import ru.zalnera.cashregister.commons.kkt.shtrih.register.ShtrihCashRegisterExeption;
import ru.zalnera.cashregister.commons.repo.local.model.RegistrationModel;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.commons.repo.remote.api.ApiHelper;
import ru.zalnera.cashregister.commons.repo.remote.api.RetrofitException;
import ru.zalnera.cashregister.commons.repo.remote.request.CashRegisterCertRequest;
import ru.zalnera.cashregister.commons.repo.remote.request.model.BaseRef;
import ru.zalnera.cashregister.commons.repo.remote.response.model.CashRegisterDetails;
import ru.zalnera.cashregister.commons.repo.remote.response.model.CashRegisterPlacesDetails;
import ru.zalnera.cashregister.commons.repo.remote.response.model.CompanyDetails;
import ru.zalnera.cashregister.commons.repo.remote.response.model.DivisionDetails;
import ru.zalnera.cashregister.commons.repo.remote.response.model.TaxMode;
import ru.zalnera.cashregister.commons.utils.Strings;
import ru.zalnera.cashregister.commons.utils.crypto.CryptoUtils;
import ru.zalnera.cashregister.ui.activity.CashRegisterSelectionActivity;
import ru.zalnera.cashregister.ui.activity.RegistrationActivity;
import ru.zalnera.cashregister.ui.base.ActivityManager;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.base.Fragment;
import ru.zalnera.cashregister.ui.bus.event.RegistrationBackStepEvent;
import ru.zalnera.cashregister.ui.bus.event.RegistrationListItemSelectEvent;
import ru.zalnera.cashregister.ui.bus.event.RegistrationNextStepEvent;
import ru.zalnera.cashregister.ui.dialog.Dialog;
import ru.zalnera.cashregister.ui.widget.controls.notification.ErrorNotification;
import ru.zalnera.cashregister.ui.widget.controls.notification.Notification;
import ru.zalnera.cashregister.ui.widget.controls.notification.NotificationPane;
import ru.zalnera.cashregister.ui.widget.controls.textFields.TextInputView;
import ru.zalnera.cashregister.ui.widget.list.VerticalScrollPane;
import ru.zalnera.cashregister.utils.PlainUtils;

public class RegistrationLocationController extends Controller {
    private final Logger LOG = LoggerFactory.getLogger(getClass());

    /**
     * Shown by onComplete when no device is selected and the model holds no certificate yet.
     */
    private static final String ERROR_CASH_REGISTER_NOT_FOUND = "Подключите кассовый аппарат";
    /**
     * Fallback message for HTTP errors and for failures that are not a RetrofitException.
     */
    private static final String ERROR_ANY = "Ошибка при загрузки данных на сервер";
    /**
     * Shown by loadCompanyForCashRegister when both INNs are known and differ.
     */
    private static final String ERROR_INN_MISMATCH = "ИНН кассового аппарата и компании не совпадают";

    /**
     * Hosts the error notifications raised through showError.
     */
    @FXML NotificationPane root;

    @FXML TextInputView companyName;
    @FXML Label companyInn;
    @FXML TextInputView divisionName;
    @FXML TextInputView placeName;
    @FXML TextInputView kkmModel;
    @FXML TextInputView taxSystemView;
    @FXML Label kkmInn;
    /**
     * Container for the current selection list; showList adds to it and clearList empties it.
     */
    @FXML AnchorPane rightPane;

    /**
     * Enabled or disabled by refreshNextBtnState after each list click, and set directly once a
     * prefilled company has loaded.
     */
    @FXML Button nextBtn;

    /**
     * Fragments of the list now shown, so that clearList can remove them; it stays null until the
     * first list is built.
     */
    private List<Fragment> listFragments;
    /**
     * Taken from the EXTRA_MODEL argument; it carries the login data and certificate in, collects
     * the registration results, and travels with the back and next events.
     */
    private RegistrationModel registrationModel;
    /**
     * The field whose list is showing; the bus handler uses it to decide which selection a clicked
     * item belongs to, so a click before any field gains focus has nothing to compare against.
     */
    private TextInputView focusedView;

    /**
     * Companies keyed by id, filled by loadCompanies; the company list uses these keys as item
     * ids, and the bus handler looks them up here.
     */
    private final Map<String, CompanyVm> companyMap = new HashMap<>();

    /**
     * Current selection chain; each refresh method sets its own field and resets the ones after
     * it.
     */
    private CompanyVm selectedCompany;
    private DivisionVm selectedDivision;
    private CashRegisterPlacesDetails selectedPlace;
    private CashRegisterItem selectedCashRegisterItem;
    private TaxSystem selectedTaxSystem;

    /**
     * Handed to CashRegisterSelectionActivity; the item it emits is applied by the subscription at
     * the end of onCreate.
     */
    private final PublishProcessor<CashRegisterItem> selectedCashRegisterObservable = PublishProcessor.create();

    /**
     * One notification instance reused by showError, with its body text replaced on each error.
     */
    private final Notification errorNotification = new ErrorNotification();

    @Override
    public void onCreate(@NotNull Bundle arguments) {
        super.onCreate(arguments);

        // The arguments must hold a RegistrationModel under this key, or the cast fails.
        registrationModel = (RegistrationModel) arguments.getSerializable("EXTRA_MODEL");

        companyName.setTitle("Компания");
        // The field cannot be typed into, so gaining focus is the only way to open its company
        // list.
        companyName.setEditable(false);
        watch(
                JavaFxObservable.valuesOf(companyName.getFocusedProperty())
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(hasFocus -> {
                            // Only gaining focus reacts; losing focus leaves the list in place
                            // until another field replaces it or a selection clears it.
                            if (hasFocus) {
                                clearList();

                                focusedView = companyName;
                                showCompanyList();
                            }
                        })
        );

        divisionName.setTitle("Подразделение");
        divisionName.setEditable(false);
        watch(
                JavaFxObservable.valuesOf(divisionName.getFocusedProperty())
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(hasFocus -> {
                            if (hasFocus) {
                                clearList();

                                focusedView = divisionName;
                                showDivisionList();
                            }
                        })
        );

        placeName.setTitle("Кассовое место");
        placeName.setEditable(false);
        watch(
                JavaFxObservable.valuesOf(placeName.getFocusedProperty())
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(hasFocus -> {
                            if (hasFocus) {
                                clearList();

                                focusedView = placeName;
                                showPlaceList();
                            }
                        })
        );

        kkmModel.setTitle("Кассовый аппарат");
        kkmModel.setEditable(false);
        watch (
                JavaFxObservable.valuesOf(kkmModel.getFocusedProperty())
                        // react only while the registration activity is the current one
                        .filter(it -> ActivityManager.INSTANCE.getCurrent().getClass().getCanonicalName()
                            .equals(RegistrationActivity.class.getCanonicalName()))
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(hasFocus -> {
                            if (hasFocus) {
                                clearList();

                                focusedView = kkmModel;
                                showKkmList();
                            }
                        })
        );

        // The tax system saved by an earlier choice is shown before the user picks one; a new pick
        // is written back at the tax branch below.
        selectedTaxSystem = PreferencesHelperProvider.get().getTaxSystem();
        taxSystemView.setTitle("Система налогообложения");
        taxSystemView.setEditable(false);
        taxSystemView.setText(selectedTaxSystem.title);
        watch(
                JavaFxObservable.valuesOf(taxSystemView.getFocusedProperty())
                    .observeOn(JavaFxScheduler.platform())
                    .subscribe(hasFocus -> {
                        if (hasFocus) {
                            clearList();

                            focusedView = taxSystemView;
                            showTaxList();
                        }
                    })
        );

        // Routes a clicked list item by the focused field: the id is a company id, division id,
        // place id or tax ordinal; device choice comes through selectedCashRegisterObservable
        // instead.
        watch(
            getBus().toObservable(RegistrationListItemSelectEvent.class)
                    .observeOn(JavaFxScheduler.platform())
                    .subscribe(e -> {
                        String selectedId = e.listItem.id;
                        if (focusedView.equals(companyName)) {
                            CompanyVm newCompany = companyMap.get(selectedId);

                            // Re-picking the same company while a division is set leaves the chain
                            // alone; otherwise the chain is reset from the company down and focus
                            // moves on, which opens the division list.
                            if (selectedDivision == null || !selectedCompany.equals(newCompany)) {
                                refreshCompanySelection(newCompany);

                                divisionName.setDisable(false);
                                divisionName.requestFocus();
                            }
                        } else if (focusedView.equals(divisionName)) {
                            // Division ids are looked up only within the selected company's loaded
                            // divisions.
                            DivisionVm newDivision = selectedCompany.divisions.get(selectedId);
                            if (selectedDivision == null || !selectedDivision.equals(newDivision)) {
                                refreshDivisionSelection(newDivision);

                                placeName.setDisable(false);
                                placeName.requestFocus();
                            }

                        } else if (focusedView.equals(placeName)) {
                            // A new place resets the device and tax below it, then focusing the
                            // device field opens the device selection activity.
                            CashRegisterPlacesDetails newPlace = selectedDivision.places.get(selectedId);
                            if (selectedPlace == null || !selectedPlace.equals(newPlace)) {
                                refreshPlaceSelection(newPlace);

                                kkmModel.setDisable(false);
                                kkmModel.requestFocus();
                            }
                        } else {
                            // tax list item ids are the TaxSystem ordinals
                            TaxSystem taxSystem = TaxSystem.values()[Integer.parseInt(selectedId)];
                            // A changed tax system is shown, stored in preferences for the next
                            // start, and focus moves to the next button.
                            if (selectedTaxSystem == null || !selectedTaxSystem.equals(taxSystem)) {
                                refreshTaxSystemSelection(taxSystem);
                                PreferencesHelperProvider.get().setTaxSystem(taxSystem);
                                nextBtn.requestFocus();
                            }
                        }

                        // Re-checked after every click, whatever branch ran.
                        refreshNextBtnState();
                    })
        );
        // Reads the connected device: on success it becomes the selected device and its server
        // record decides the location; on failure companies load for a manual choice, with a
        // firmware dialog first for that specific device error.
        watch(
                Single.fromCallable(() -> CashRegisterHolder.getInstance2().getCashRegisterModel())
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(it -> {
                            // The connected device is the register that onComplete registers.
                            selectedCashRegisterItem = new CashRegisterItem(it, it.getDisplayName());
                            kkmModel.setText(it.getDisplayName());

                            // A blank INN or serial number shows a placeholder text instead of an
                            // empty value.
                            String kknInnStr = PlainUtils.isBlank(it.getInn()) ? "Не указан " : it.getInn();
                            String kknSerStr = PlainUtils.isBlank(it.getSerialNumber()) ? "Не указан " : it.getSerialNumber();
                            kkmInn.setText("ИНН: " + kknInnStr + " №: " + kknSerStr);

                            loadLocationForCashRegister(it);
                        }, throwable -> {
                            if (throwable instanceof ShtrihCashRegisterExeption
                                    && ((ShtrihCashRegisterExeption) throwable).isFirmwareException()) {
                                showCashRegisterFirmwareError();
                            }

                            // Runs for every read failure, so the user can still choose a location
                            // by hand.
                            loadCompanies();
                        })
        );
        watch(
                selectedCashRegisterObservable
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(it -> {
                            // Applies the device from the selection activity; this resets the tax
                            // system, so focus moves to the tax field, which opens its list.
                            refreshCashRegisterSelection(it);

                            taxSystemView.setDisable(false);
                            taxSystemView.requestFocus();
                        })
        );
    }

    /**
     * Next stays disabled while any of the five fields is empty or the tax field still shows the
     * KKT title, which the tax list never offers.
     */
    private void refreshNextBtnState() {
        nextBtn.setDisable(
                Strings.isEmpty(companyName.getText())
                || Strings.isEmpty(divisionName.getText())
                || Strings.isEmpty(placeName.getText())
                || Strings.isEmpty(kkmModel.getText())
                || Strings.isEmpty(taxSystemView.getText())
                || TaxSystem.KKT.title.equals(taxSystemView.getText())
        );
    }

    /**
     * Fetches all server cash registers and takes the first whose serial number equals the
     * device's; for example device serial 123 among server serials 555 and 123 picks the second
     * record's division, place and company id. No match falls back to loadCompanies.
     */
    private void loadLocationForCashRegister(CashRegisterModel cashRegisterModel) {
        watch(
        ApiHelper.INSTANCE.getCashRegister()
                .subscribeOn(Schedulers.io())
                .map(it -> it.items)
                .map(items -> {
                    for (CashRegisterDetails cashRegisterDetails : items) {
                        if (cashRegisterDetails.serialNumber.equals(cashRegisterModel.getSerialNumber())) {
                            return Optional.of(cashRegisterDetails);
                        }
                    }

                    return Optional.<CashRegisterDetails>empty();
                })
                .observeOn(JavaFxScheduler.platform())
                .subscribe(optional -> {
                    if (!optional.isPresent()) {
                        loadCompanies();
                    } else {
                        CashRegisterDetails cashRegisterDetails = optional.get();
                        // Assigned directly, without the refresh chain, so the device and tax
                        // system chosen so far are kept.
                        selectedDivision = new DivisionVm(cashRegisterDetails.division);
                        selectedPlace = cashRegisterDetails.place;

                        loadCompanyForCashRegister(cashRegisterModel, cashRegisterDetails.company.id);
                    }
                }, throwable -> {
                    // A non-HTTP RetrofitException shows its own network text; HTTP errors and any
                    // other failure show ERROR_ANY.
                    if (throwable instanceof RetrofitException
                            && ((RetrofitException) throwable).getKind() != RetrofitException.Kind.HTTP) {
                        showError(((RetrofitException) throwable).getNetworkErrorText());
                    } else {
                        showError(ERROR_ANY);
                    }
                })
        );
    }

    /**
     * Loads the company named by the matched server record and fills the company, division and
     * place fields from it and from the record.
     */
    private void loadCompanyForCashRegister(CashRegisterModel model, String companyId) {
        watch(ApiHelper.INSTANCE.getCompany(companyId)
                .subscribe(it -> {
                    selectedCompany = new CompanyVm(it);

                    companyName.setText(selectedCompany.company.name);

                    String inn = selectedCompany.company.organization.legalRequisites.inn;
                    companyInn.setText("ИНН: " + (inn == null ? "не указан" : inn));

                    // Relies on selectedDivision having been set by loadLocationForCashRegister
                    // before this call.
                    divisionName.setText(selectedDivision.division.name);
                    if (selectedPlace != null) {
                        placeName.setText(selectedPlace.name);
                    }

                    // A mismatch counts only when both INNs are present; for example company 7700
                    // and device 7701 shows the error and keeps Next disabled.
                    if (inn != null && model.getInn() != null && !inn.equals(model.getInn())) {
                        showError(ERROR_INN_MISMATCH);
                        nextBtn.setDisable(true);
                    } else {
                        // Enabled directly, without the field checks of refreshNextBtnState.
                        nextBtn.setDisable(false);
                    }
                }, throwable -> {
                    if (throwable instanceof RetrofitException
                            && ((RetrofitException) throwable).getKind() != RetrofitException.Kind.HTTP) {
                        showError(((RetrofitException) throwable).getNetworkErrorText());
                    } else {
                        showError(ERROR_ANY);
                    }
                })
        );
    }

    /**
     * Loads all companies into companyMap; exactly one is selected automatically and focus skips
     * to divisions, otherwise the company field is enabled and focused, which opens the list.
     */
    private void loadCompanies() {
        watch(
                ApiHelper.INSTANCE.getCompanies()
                        .subscribeOn(Schedulers.io())
                        .map(it -> it.items)
                        .map(items -> {
                            for (CompanyDetails company : items) {
                                // Keyed by id, so a repeated id replaces the earlier entry; the
                                // map is never cleared, so later loads add to it.
                                companyMap.put(company.id, new CompanyVm(company));
                            }

                            return companyMap;
                        })
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(it -> {
                            if (companyMap.size() == 1) {
                                refreshCompanySelection(companyMap.values().iterator().next());

                                // Posted with Platform.runLater so that enabling and focusing
                                // happen after the current callback has finished.
                                Platform.runLater(() -> {
                                    divisionName.setDisable(false);
                                    divisionName.requestFocus();
                                });
                            } else {
                                companyName.setDisable(false);
                                companyName.requestFocus();
                            }
                        }, throwable -> {
                            // Same mapping as elsewhere: network-kind errors show their text, HTTP
                            // and other failures show ERROR_ANY.
                            if (throwable instanceof RetrofitException) {
                                RetrofitException retrofitException = (RetrofitException) throwable;
                                if (retrofitException.getKind() != RetrofitException.Kind.HTTP) {
                                    showError(retrofitException.getNetworkErrorText());
                                } else {
                                    showError(ERROR_ANY);
                                }
                            } else {
                                showError(ERROR_ANY);
                            }
                        })
        );
    }

    private void showError(String error) {
        root.notify(errorNotification.setBodyText(error));
    }

    /**
     * Sets the company and shows its name and INN, then loads its divisions and resets the chain
     * from the division down; null only clears the company texts.
     */
    private void refreshCompanySelection(CompanyVm companyVm) {
        selectedCompany = companyVm;

        if (selectedCompany != null) {
            CompanyDetails company = companyVm.company;
            companyName.setText(company.name);

            String inn = selectedCompany.company.organization.legalRequisites.inn;
            companyInn.setText("ИНН: " + (inn == null ? "не указан" : inn));

            populateDivisions();
            // The reset runs right after populateDivisions starts, so when divisions load
            // asynchronously a single division's auto-selection lands after this reset.
            refreshDivisionSelection(null);
        } else {
            companyName.setText("");
            companyInn.setText("");
        }
    }

    /**
     * Null clears and disables the division field; either way the place and everything after it
     * are reset.
     */
    private void refreshDivisionSelection(DivisionVm divisionVm) {
        selectedDivision = divisionVm;

        if (divisionVm != null) {
            divisionName.setText(divisionVm.division.name);

            // Loads or lists the places of the new division.
            populatePlaces();
        } else {
            divisionName.setText("");
            divisionName.setDisable(true);
        }

        refreshPlaceSelection(null);
    }

    /**
     * Either way the device and tax selections after the place are reset.
     */
    private void refreshPlaceSelection(CashRegisterPlacesDetails placeDetails) {
        selectedPlace = placeDetails;

        if (selectedPlace != null) {
            placeName.setText(placeDetails.name);
        } else {
            placeName.setText("");
        }

        refreshCashRegisterSelection(null);
    }

    /**
     * An item with a model shows its name, INN and serial number; otherwise the texts are cleared
     * and the model's cash register model is dropped. Any reset from company, division or place
     * therefore also clears the device read at startup.
     */
    private void refreshCashRegisterSelection(CashRegisterItem registerModel) {
        selectedCashRegisterItem = registerModel;

        if (selectedCashRegisterItem != null && selectedCashRegisterItem.model != null) {
            LOG.debug("selected device: " + selectedCashRegisterItem.displayName);

            kkmModel.setText(selectedCashRegisterItem.displayName);

            String inn = selectedCashRegisterItem.model.getInn();
            String kknInnStr = PlainUtils.isBlank(inn) ? "Не указан " : inn;
            String kknSerStr = PlainUtils.isBlank(selectedCashRegisterItem.model.getSerialNumber()) ? "Не указан " : selectedCashRegisterItem.model.getSerialNumber();
            kkmInn.setText("ИНН: " + kknInnStr + " №: " + kknSerStr);
        } else {
            kkmModel.setText("");
            kkmInn.setText("");
            registrationModel.setCashRegisterModel(null);
        }

        // The tax system is reset after any device change.
        refreshTaxSystemSelection(null);
    }

    /**
     * A null system clears only the field; the title shown in taxSystemView is left as it is.
     */
    private void refreshTaxSystemSelection(TaxSystem taxSystem) {
        selectedTaxSystem = taxSystem;

        if (selectedTaxSystem != null) {
            LOG.debug("selected taxSystem = " + taxSystem);

            taxSystemView.setText(taxSystem.title);

            // A chosen system closes the tax list.
            clearList();
        }
    }

    /**
     * An empty division map means not loaded, so the company is fetched and its divisions keyed by
     * id; a company whose list comes back empty is fetched again on each call. A single division
     * is selected automatically, otherwise the list is shown.
     */
    private void populateDivisions() {
        if (selectedCompany.divisions.isEmpty()) {
            watch(ApiHelper.INSTANCE.getCompany(selectedCompany.company.id)
                    .subscribeOn(Schedulers.io())
                    .map(company -> company.divisions)
                    .map(list -> {
                        Map<String, DivisionVm> divisionVmMap = new HashMap<>();

                        for (DivisionDetails divisionDetails : list) {
                            divisionVmMap.put(divisionDetails.id, new DivisionVm(divisionDetails));
                        }

                        return divisionVmMap;
                    })
                    .observeOn(JavaFxScheduler.platform())
                    .subscribe(it -> {
                        // Cached on the company view model, so later focus on the division field
                        // lists it without a request.
                        selectedCompany.divisions = it;

                        if (it.size() == 1) {
                            refreshDivisionSelection(it.values().iterator().next());

                            Platform.runLater(() -> {
                                placeName.setDisable(false);
                                placeName.requestFocus();
                            });
                        } else {
                            showDivisionList();
                        }
                    }, throwable -> {
                        if (throwable instanceof RetrofitException
                                && ((RetrofitException) throwable).getKind() != RetrofitException.Kind.HTTP) {
                            showError(((RetrofitException) throwable).getNetworkErrorText());
                        } else {
                            showError(ERROR_ANY);
                        }
                    })
            );
        } else {
            showDivisionList();
        }
    }

    /**
     * Fetches the division to key its places by id and its server cash registers by id; one place
     * is selected automatically, otherwise the places are listed. A division with no places is
     * fetched again on each call.
     */
    private void populatePlaces() {
        if (selectedDivision.places.isEmpty()) {
            watch(ApiHelper.INSTANCE.getDivision(selectedCompany.company.id, selectedDivision.division.id)
                    .subscribeOn(Schedulers.io())
                    .map(divisionDetails -> {
                        Map<String, CashRegisterPlacesDetails> places = new HashMap<>();
                        for (CashRegisterPlacesDetails placesDetail : divisionDetails.cashRegisterPlacesDetails) {
                            places.put(placesDetail.id, placesDetail);
                        }

                        Map<String, CashRegisterDetails> cashRegisters = new HashMap<>();
                        for (CashRegisterDetails cashRegister : divisionDetails.cashRegisters) {
                            cashRegisters.put(cashRegister.id, cashRegister);
                        }

                        // Set inside the map step on the io scheduler; getCashRegisterId reads it
                        // later to choose between updating and creating the server record.
                        selectedDivision.cashRegisters = cashRegisters;

                        return places;
                    })
                    .observeOn(JavaFxScheduler.platform())
                    .subscribe(it -> {
                        selectedDivision.places = it;

                        if (selectedDivision.places.size() == 1) {
                            refreshPlaceSelection(it.values().iterator().next());

                            Platform.runLater(() -> {
                                kkmModel.setDisable(false);
                                kkmModel.requestFocus();
                            });
                        } else {
                            showPlaceList();
                        }
                    }, throwable -> {
                        if (throwable instanceof RetrofitException
                                && ((RetrofitException) throwable).getKind() != RetrofitException.Kind.HTTP) {
                            showError(((RetrofitException) throwable).getNetworkErrorText());
                        } else {
                            showError(ERROR_ANY);
                        }
                    })
            );
            } else {
            showPlaceList();
        }
    }

    /**
     * The subtitle reads as INN text only when the company has an INN and is null otherwise; the
     * HashMap sets the order of the items.
     */
    private void showCompanyList() {
        showList(
                companyMap.values().stream().map(it ->
                        new RegistrationListItem(
                                it.company.id,
                                it.company.name,
                                it.company.organization.legalRequisites.inn == null ? null
                                        : "ИНН: " + it.company.organization.legalRequisites.inn
                        )
                ).collect(Collectors.toList()));
    }

    private void showDivisionList() {
        // Items follow the HashMap order of the cached divisions.
        showList(selectedCompany.divisions.values().stream().map(it ->
                new RegistrationListItem(it.division.id, it.division.name)).collect(Collectors.toList()));
    }

    private void showPlaceList() {
        List<RegistrationListItem> listItems = new ArrayList<>();
        for (CashRegisterPlacesDetails placesDetail : selectedDivision.places.values()) {
            listItems.add(new RegistrationListItem(placesDetail.id, placesDetail.name));
        }
        showList(listItems);
    }

    /**
     * Opens the device selection activity over the parent pane with the company's INN and the
     * processor that returns the choice; a company must already be selected.
     */
    private void showKkmList() {
        CashRegisterSelectionActivity.show(fragment.getActivity().getParentPane(),
                selectedCompany.company.organization.legalRequisites.inn,
                selectedCashRegisterObservable);
    }

    /**
     * Item ids are indexes into TaxSystem.values() with KKT left out; for values [A, KKT, B] the
     * ids are 0 and 2, and the bus handler maps them back by index.
     */
    private void showTaxList() {
        List<RegistrationListItem> listItems = new ArrayList<>();
        TaxSystem[] taxSystems = TaxSystem.values();
        for (int i = 0; i < taxSystems.length; i++) {
            if (taxSystems[i] != TaxSystem.KKT) {
                listItems.add(new RegistrationListItem(String.valueOf(i), taxSystems[i].title));
            }
        }
        showList(listItems);
    }

    /**
     * Replaces the side list with one fragment per item inside a scroll pane inset 16 on every
     * side; the bus handler later reads the clicked item's id from e.listItem.id.
     */
    private void showList(List<RegistrationListItem> listItems) {
        // Clearing first keeps a single list in rightPane at any time.
        clearList();

        listFragments = new ArrayList<>();
        StackPane stackPane = new StackPane();

        rightPane.getChildren().add(stackPane);
        AnchorPane.setLeftAnchor(stackPane, 16d);
        AnchorPane.setRightAnchor(stackPane, 16d);
        AnchorPane.setBottomAnchor(stackPane, 16d);
        AnchorPane.setTopAnchor(stackPane, 16d);

        VerticalScrollPane catalogScrollContainer = new VerticalScrollPane();
        VBox listPane = new VBox(16);
        catalogScrollContainer.setContent(listPane);

        stackPane.getChildren().add(catalogScrollContainer);

        for (RegistrationListItem item : listItems) {
            listFragments.add(getFragmentManager().add(new Fragment(listPane, "fxml/registration/list_registration_item")
                    .putExtras(new Bundle().putSerializable("EXTRA_LIST_ITEM", item)), false));
        }
    }

    /**
     * The list fragments are removed before the panes that hold them are cleared.
     */
    private void clearList() {
        removeFragments(listFragments);
        rightPane.getChildren().clear();
    }

    public void onBack() {
        // Hands the model back unchanged to the previous registration step.
        getBus().post(new RegistrationBackStepEvent(registrationModel));
    }

    /**
     * Without a certificate one is generated on the io scheduler from the device's manufacturer,
     * model and serial number and stored before registering; on a generation failure only the
     * progress is hidden. An existing certificate goes straight to registration.
     */
    public void onComplete() {
        if (registrationModel.getCert() == null) {
            if (selectedCashRegisterItem != null) {
                showProgress();

                watch(
                        Observable.fromCallable(() -> CryptoUtils.generate(
                                selectedCashRegisterItem.model.getManufacturer(),
                                selectedCashRegisterItem.model.getModel(),
                                selectedCashRegisterItem.model.getSerialNumber())
                        ).subscribeOn(Schedulers.io())
                                .observeOn(JavaFxScheduler.platform())
                                .subscribe(result -> {
                                    hideProgress();

                                    registrationModel.setCert(result);
                                    registerCashRegister();
                                }, throwable -> {
                                    hideProgress();
                                }));
            } else {
                showError(ERROR_CASH_REGISTER_NOT_FOUND);
            }
        } else {
            registerCashRegister();
        }
    }

    /**
     * Builds the request from the selected division and place, the stored certificate, and device
     * data read again from CashRegisterHolder, then opens a session, logs in with the model's
     * credentials, loads the user and updates or creates the server record.
     */
    private void registerCashRegister() {
        try {
            CashRegisterModel cashRegisterModel = CashRegisterHolder.getInstance2().getCashRegisterModel();

            CashRegisterCertRequest request = new CashRegisterCertRequest();

            request.setDivision(new BaseRef(selectedDivision.division.id, selectedDivision.division.name));
            request.setPlaceId(selectedPlace.id);
            request.setPlaceName(selectedPlace.name);
            request.setCertificateData(registrationModel.getCert().getCertificate());
            // Empty FN number and INN are sent as null, not as empty strings.
            request.setFnNum(PlainUtils.isEmpty(cashRegisterModel.getFnNumber()) ? null : cashRegisterModel.getFnNumber());
            request.setInn(PlainUtils.isEmpty(cashRegisterModel.getInn()) ? null : cashRegisterModel.getInn());
            request.setFnExpireDate(String.valueOf(cashRegisterModel.getFnDate()));
            request.setSoftwareType("CASHREGISTER_FRONT");
            request.setSoftwareName("Orbis CR Front");
            request.setSoftwareVersion(PreferencesHelperProvider.get().getAppVersion());

            // A server register with the device's serial number in this division is updated by id;
            // otherwise a new record is posted.
            String cashRegisterId = getCashRegisterId(selectedDivision, cashRegisterModel);
            if (cashRegisterId != null) {
                watch(
                ApiHelper.INSTANCE.sessions()
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .filter(sessionResponse -> sessionResponse.id != null)
                        .map(sessionResponse -> sessionResponse.id)
                        .flatMap(sessionId -> {
                            PreferencesHelperProvider.get().setSessionId(sessionId);
                            return ApiHelper.INSTANCE.login(registrationModel.getDomain(), registrationModel.getLogin(), registrationModel.getPassword());
                        })
                        .flatMap(o -> ApiHelper.INSTANCE.sessionMe())
                        .map(sessionMeResponse -> sessionMeResponse.user.id)
                        .flatMap(ApiHelper.INSTANCE::getUser)
                        .flatMap(userResponse -> ApiHelper.INSTANCE.putCashRegisterByCert(cashRegisterId, request))
                        .subscribe(resultResponse -> registerFinished(resultResponse.id), throwable -> Platform.runLater(() -> {
                            hideProgress();

                            if (throwable instanceof RetrofitException) {
                                RetrofitException retrofitException = (RetrofitException) throwable;
                                if (retrofitException.getKind() != RetrofitException.Kind.HTTP) {
                                    showError(retrofitException.getNetworkErrorText());
                                } else {
                                    showError(ERROR_ANY);
                                }
                            } else {
                                LOG.error("Error on cash register registration", throwable);
                                showError(ERROR_ANY);
                            }
                        }))
                );

            } else {
                watch(
                ApiHelper.INSTANCE.sessions()
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .filter(sessionResponse -> sessionResponse.id != null)
                        .map(sessionResponse -> sessionResponse.id)
                        .flatMap(sessionId -> {
                            PreferencesHelperProvider.get().setSessionId(sessionId);
                            return ApiHelper.INSTANCE.login(registrationModel.getDomain(), registrationModel.getLogin(), registrationModel.getPassword());
                        })
                        .flatMap(o -> ApiHelper.INSTANCE.sessionMe())
                        .map(sessionMeResponse -> sessionMeResponse.user.id)
                        .flatMap(ApiHelper.INSTANCE::getUser)
                        .flatMap(userResponse -> ApiHelper.INSTANCE.postCashRegisterByCert(request))
                        .subscribe(resultResponse -> registerFinished(resultResponse.id), throwable -> Platform.runLater(() -> {
                            hideProgress();

                            if (throwable instanceof RetrofitException
                                    && ((RetrofitException) throwable).getKind() != RetrofitException.Kind.HTTP) {
                                showError(((RetrofitException) throwable).getNetworkErrorText());
                            } else {
                                LOG.error("Error on cash register registration", throwable);
                                showError(ERROR_ANY);
                            }
                        }))
                );
            }
        } catch (CashRegisterException e) {
            // Thrown when the device cannot be read while building the request; no request is sent
            // and a disconnection dialog is shown.
            LOG.error("Can't get cash register instance", e);

            showCashRegisterDisconnectedError();
        }
    }

    /**
     * Runs on the io thread of the registration chain; it stores the server id, company and
     * division in the model, saves the company's latest tax mode, and posts the next-step event.
     */
    private void registerFinished(String cashRegisterId) {
        Platform.runLater(this::hideProgress);

        registrationModel.setCashRegisterId(cashRegisterId);
        registrationModel.setCompany(selectedCompany.company);
        registrationModel.setDivision(selectedDivision.division);

        PreferencesHelperProvider.get().setTaxMode(selectedCompany.getCompanyTaxMode());

        getBus().post(new RegistrationNextStepEvent(registrationModel));
    }

    /**
     * Returns the id of the division's server register whose serial number equals the device's,
     * else null; for example serial 123 against registers {a: 555, b: 123} returns b. A null
     * serial or an empty map also gives null.
     */
    private String getCashRegisterId(DivisionVm division, CashRegisterModel model) {
        if (division.cashRegisters == null) {
            return null;
        }

        String localSerialNumber = model.getSerialNumber();
        if (localSerialNumber != null) {
            for (CashRegisterDetails registerDetails : division.cashRegisters.values()) {
                if (registerDetails.serialNumber.equals(localSerialNumber)) {
                    return registerDetails.id;
                }
            }
        }

        return null;
    }

    /**
     * Wraps a company with its divisions loaded on demand; equality and hash follow the wrapped
     * company, so a freshly loaded company equal to the selected one counts as unchanged.
     */
    private static class CompanyVm {
        private final CompanyDetails company;
        private Map<String, DivisionVm>divisions = new HashMap<>();

        public CompanyVm(CompanyDetails company) {
            this.company = company;
        }

        /**
         * Returns the mode with the largest startDate, for example start dates 100, 300, 200 give
         * the mode dated 300, or OTHER when the list is null or empty; the company's own list is
         * sorted in place.
         */
        public String getCompanyTaxMode() {
            List<TaxMode> taxModes = company.organization.taxModeList;
            if (taxModes == null || taxModes.isEmpty()) {
                return "OTHER";
            }

            taxModes.sort(Comparator.comparingLong(o -> o.startDate));
            TaxMode lastTaxMode = taxModes.get(taxModes.size() - 1);

            return lastTaxMode.mode;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            CompanyVm companyVm = (CompanyVm) o;
            return company.equals(companyVm.company);
        }

        @Override
        public int hashCode() {
            return company.hashCode();
        }
    }

    private void showCashRegisterDisconnectedError() {
        // Shown when the device cannot be read during registration; the button only closes the
        // dialog.
        showDialog(new Dialog.Builder()
                .setTitle("СОЕДИНЕНИЕ С ККТ ОТСУТСТВУЕТ")
                .setBody("Нет связи с ККТ. Выполнение операции в данный момент невозможно")
                .setPositiveBtn("ПРОДОЛЖИТЬ", (result) -> {})
                .build());
    }

    private void showCashRegisterFirmwareError() {
        // Shown at startup for the firmware failure while reading the device; companies still load
        // afterward.
        showDialog(new Dialog.Builder()
                .setTitle("Ошибка ККТ")
                .setBody("Ошибка при чтении заводского номера. Попробуйте обновить прошивку кассы.")
                .setPositiveBtn("ПРОДОЛЖИТЬ", (result) -> {})
                .build());
    }

    /**
     * Wraps a division with its places and server cash registers, both keyed by id and filled by
     * populatePlaces; equality follows the wrapped division.
     */
    private static class DivisionVm {
        private final DivisionDetails division;
        private Map<String, CashRegisterPlacesDetails> places = new HashMap<>();
        private Map<String, CashRegisterDetails> cashRegisters = new HashMap<>();

        public DivisionVm(DivisionDetails division) {
            this.division = division;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            DivisionVm that = (DivisionVm) o;
            return Objects.equals(division, that.division);
        }

        @Override
        public int hashCode() {
            // A null division hashes to zero, matching Objects.equals treating two null divisions
            // as equal.
            return division != null ? division.hashCode() : 0;
        }
    }
}
