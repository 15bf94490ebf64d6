/*
 * Searches counterparties on the server as the user types and lists the results. Text changes are
 * debounced by one second, so typing "abc" quickly sends a single query for "abc" once the input
 * has been quiet for a second. Queries run one after another on io threads, and each response is
 * shown on the JavaFX thread by replacing the list contents. closeSearch only posts a plain
 * "closeSearch" message on the bus.
 */
package ru.zalnera.cashregister.ui.controller.check;

import io.reactivex.Observable;
import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import javafx.fxml.FXML;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.remote.api.ApiHelper;
import ru.zalnera.cashregister.commons.repo.remote.response.model.CounterpartyRemote;
import ru.zalnera.cashregister.domain.util.RxUtil;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.widget.controls.textFields.CustomTextField;
import ru.zalnera.cashregister.ui.widget.list.ListView;
import ru.zalnera.cashregister.ui.widget.list.adapters.CounterpartysListAdapter;
import ru.zalnera.cashregister.ui.widget.list.managers.LinearLayoutManager;
import ru.zalnera.cashregister.ui.widget.list.vm.ViewModel;

public class SearchPropertyController extends Controller {

    @FXML
    public CustomTextField searchQuery;
    @FXML
    public ListView listView;

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        // The layout manager is set before the subscription starts, so the list can lay out the
        // first results it receives.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getFragmentManager());
        listView.setLayoutManager(linearLayoutManager);
        // Search as the user types, waiting for a pause in input before querying
        watch(RxUtil.<String>toObservable(searchQuery.textProperty())
                .debounce(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                // Requests only the first page, at most 10 counterparties, starting at offset
                // 0, and blocks an io thread until the single response arrives. A failed
                // request yields no results, so later queries are still searched.
                .concatMap(text -> Observable.fromCallable(() -> ApiHelper.INSTANCE
                                .getCounterpartysWithFilterRoles(text, 10, 0).blockingSingle())
                        .onErrorResumeNext(Observable.empty()))
                .observeOn(JavaFxScheduler.platform())
                .subscribe(counterpartys -> {
                    // A new adapter is installed for every response, so each result replaces the
                    // previous one rather than adding to it. An empty response empties the list.
                    CounterpartysListAdapter adapter = new CounterpartysListAdapter();
                    listView.setAdapter(adapter);
                    // Every counterparty is wrapped with view type 1, so all rows use the same
                    // item layout.
                    counterpartys.stream()
                            .map((CounterpartyRemote i) -> new ViewModel<>(1, i))
                            .forEach(adapter::add);
                    listView.notifyItemsChanged();
                }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The controller does not close itself here; whatever listens for this message on the bus
     * handles closing.
     */
    public void closeSearch() {
        getBus().postPlain("closeSearch");
    }
}
