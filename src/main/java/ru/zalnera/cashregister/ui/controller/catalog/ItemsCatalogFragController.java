/*
 * Drives a catalog panel that shows one of three things: sellable items browsed by category, items
 * matched by a search text, or a manual price-entry fragment in place of the list. Category
 * browsing and search each load data on a background scheduler and build a fresh grid or list
 * adapter based on the view switch. Then, on the JavaFX thread, they swap in the matching layout
 * manager and refresh the list. Shared state (lastCategory, searchText and the two switches)
 * decides what showCatalog() rebuilds, and a non-empty search text takes priority over the
 * category. A breadcrumb pane of navigation buttons, opened and closed by width transitions, lets
 * the user step back up the category chain, while bus events select categories, fill the search
 * field from scanned barcodes and reset the search.
 */
package ru.zalnera.cashregister.ui.controller.catalog;

import io.reactivex.Single;
import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import javafx.animation.Transition;
import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.dao.BarCodesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.CategoriesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.ItemsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.SkuBarcodeConnectionsDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.BarCode;
import ru.zalnera.cashregister.commons.repo.local.db.model.Category;
import ru.zalnera.cashregister.commons.repo.local.db.model.Item;
import ru.zalnera.cashregister.commons.repo.local.db.model.Sku;
import ru.zalnera.cashregister.commons.repo.local.model.Pair;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.domain.util.RxUtil;
import ru.zalnera.cashregister.domain.util.ViewUtils;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.base.Fragment;
import ru.zalnera.cashregister.ui.bus.event.BarcodeEvent;
import ru.zalnera.cashregister.ui.bus.event.CategorySelectEvent;
import ru.zalnera.cashregister.ui.widget.controls.NavigationButton;
import ru.zalnera.cashregister.ui.widget.controls.ToggleSwitch;
import ru.zalnera.cashregister.ui.widget.controls.textFields.SearchTextField;
import ru.zalnera.cashregister.ui.widget.list.ListView;
import ru.zalnera.cashregister.ui.widget.list.adapters.Adapter;
import ru.zalnera.cashregister.ui.widget.list.adapters.CatalogGridAdapter;
import ru.zalnera.cashregister.ui.widget.list.adapters.CatalogListAdapter;
import ru.zalnera.cashregister.ui.widget.list.managers.GridLayoutManager;
import ru.zalnera.cashregister.ui.widget.list.managers.LinearLayoutManager;
import ru.zalnera.cashregister.ui.widget.list.vm.CatalogViewType;
import ru.zalnera.cashregister.ui.widget.list.vm.ViewModel;
import ru.zalnera.cashregister.utils.PlainUtils;

public class ItemsCatalogFragController extends Controller {

    /**
     * Bundle key read in onCreate; when its boolean is true, the top bar gets a whitesmoke
     * background.
     */
    public static String IS_REFUND = "IS_REFUND";

    /**
     * Style names for the two states of the view switch; the same strings are stored in
     * preferences to remember the chosen view, with GRID_ICON meaning the first (grid) state.
     */
    private static final String GRID_ICON = "grid-icon";
    private static final String LIST_ICON = "list-icon";

    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;

    @FXML
    private Pane changeViewContainer;
    @FXML
    private Pane changeTypeContainer;
    @FXML
    private Pane topHbox;
    @FXML
    private Pane scrollBtnsContainer;
    @FXML
    private StackPane itemsContainer;
    @FXML
    private SearchTextField searchView;
    @FXML
    private Label manualInputTitle;
    @FXML
    private StackPane itemsNavigationContainer;

    /**
     * Full width of the breadcrumb pane, taken from its max width the first time it is shown; both
     * transitions scale from this value, and zero means it has not been captured yet.
     */
    private double navMaxWidth;
    /**
     * Breadcrumb buttons with 8 px spacing; emptied and rebuilt whenever a category is shown and
     * emptied for search results.
     */
    private VBox navigationPane = new VBox(8);
    private ListView catalogListContainer = new ListView();
    private ToggleSwitch catalogSwitcher;
    private ToggleSwitch typeSwitcher;
    /**
     * Category opened last, with null meaning the root; showCatalog() falls back to it whenever
     * searchText is empty.
     */
    private Category lastCategory;
    /**
     * Last applied search text, always lowercase and either empty or at least three characters
     * long, because the text watcher filters out shorter values.
     */
    private String searchText = "";
    /**
     * Price-entry fragment placed into itemsContainer; kept so it can be removed when returning to
     * the catalog or when this controller is destroyed.
     */
    private Fragment manualInputFragment;
    private Transition showNavigationTransition;
    private Transition hideNavigationTransition;

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);

        // initFilter must run before initCatalog: initCatalog resets the container, which calls
        // changeInputType, and that method uses catalogSwitcher, which is only created in
        // initFilter.
        initFilter(bundle.getBoolean(IS_REFUND, false));
        initCatalog();

        // Turns mouse-wheel scrolling over the items into the same two-row steps as the up/down
        // buttons; touch (direct) and inertia events are returned early and keep their default
        // scrolling. A positive deltaY scrolls up, and consuming the event stops the list from
        // also scrolling by the raw delta.
        itemsContainer.addEventFilter(ScrollEvent.SCROLL, e -> {
            if (e.isDirect() || e.isInertia()) return;
            if (e.getDeltaY() > 0) {
                upBtnAction();
            }
            else if (e.getDeltaY() < 0){
                downBtnAction();
            }
            e.consume();
        });

        // Category selections coming from the bus are applied on the JavaFX thread; any error in
        // the stream is rethrown as a RuntimeException.
        watch(getBus().toObservable(CategorySelectEvent.class)
                .observeOn(JavaFxScheduler.platform())
                .subscribe(categorySelectEvent -> onCategorySelected(categorySelectEvent.category), e -> {
                    throw new RuntimeException(e);
                }));
    }

    private void initFilter(boolean isRefund) {
        if(isRefund) {
            topHbox.setStyle("-fx-background-color: whitesmoke");
        }
        initCatalogSwitch();
        initSearchField();
        initTypeSwitch();
    }

    private void initCatalogSwitch() {
        catalogSwitcher = new ToggleSwitch(true, GRID_ICON, LIST_ICON, true);
        changeViewContainer.getChildren().add(catalogSwitcher);
        // Every toggle change saves the current view choice, but the catalog is rebuilt only when
        // a toggle is actually selected (newValue not null).
        catalogSwitcher.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
            PreferencesHelperProvider.get().setCatalogViewSwitchProperty(catalogSwitcher.isFirstSelected() ? GRID_ICON : LIST_ICON);
            if (newValue != null) {
                showCatalog();
            }
        });

        // The switch starts in the grid state, so a saved list preference is restored by selecting
        // the second toggle; that fires the listener above, which re-saves the value and shows the
        // catalog.
        if (Objects.equals(PreferencesHelperProvider.get().getCatalogViewSwitchProperty(), LIST_ICON)) {
            catalogSwitcher.selectSecond();
        }
    }

    private void initSearchField() {
        // Focus changes on the search field ask the bus to show or hide a search keyboard.
        watch(RxUtil.toObservable(searchView.focusedProperty()).observeOn(JavaFxScheduler.platform())
                .subscribe(hasFocus -> {
                    if (hasFocus) {
                        getBus().postPlain("showSearchKeyboard");
                    } else {
                        getBus().postPlain("hideSearchKeyboard");
                    }
                }));

        // Typing is debounced by 200 ms, and texts of one or two characters are dropped. So typing
        // "mil" shows results for "mil", deleting back to "mi" leaves those results in place, and
        // clearing to "" returns to category browsing. The text is lowercased, and the catalog is
        // rebuilt only when it differs from the stored searchText.
        watch(RxUtil.toObservable(searchView.textProperty())
                .subscribeOn(Schedulers.io())
                .debounce(200, TimeUnit.MILLISECONDS)
                .filter(Objects::nonNull)
                .filter(text -> text.length() == 0 || text.length() > 2)
                .map(String::toLowerCase)
                .observeOn(JavaFxScheduler.platform()).subscribe(text -> {
                    if (!text.equals(searchText)) {
                        searchText = text;
                        showCatalog();
                    }
                }));
        // A scanned barcode is put into the search field with the caret at its end; the text
        // watcher above then runs the search once the debounce passes, provided the code is longer
        // than two characters.
        watch(getBus().toObservable(BarcodeEvent.class).observeOn(JavaFxScheduler.platform()).subscribe(e -> {
            searchView.requestFocus();
            searchView.setText(e.barcode);
            searchView.positionCaret(e.barcode.length());
        }));
        // Clears both the stored text and the field, rebuilds the category view, and moves focus
        // to the items so the focus watcher hides the search keyboard.
        watch(getBus().toPlainObservable("resetSearchField").subscribeOn(Schedulers.io()).observeOn(JavaFxScheduler.platform())
                .subscribe(plainEvent -> {
                    searchText = "";
                    searchView.setText(searchText);
                    showCatalog();
                    itemsContainer.requestFocus();
                }));
    }

    /**
     * The price-entry switch exists only when both a free item id and a free SKU id are
     * configured; otherwise typeSwitcher stays null, which is why every later use checks it for
     * null.
     */
    private void initTypeSwitch() {
        if (!PlainUtils.isEmpty(PreferencesHelperProvider.get().getFreeItemId()) &&
                !PlainUtils.isEmpty(PreferencesHelperProvider.get().getFreeSkuId())) {
            typeSwitcher = new ToggleSwitch(true, "cart-icon", "rouble-icon", true);
            changeTypeContainer.getChildren().add(typeSwitcher);
            typeSwitcher.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
                if (newValue != null) {
                    changeInputType(typeSwitcher.isFirstSelected());
                }
            });
        }
    }

    private void initCatalog() {
        // Both layout managers are created once and swapped onto the list according to the adapter
        // type chosen in showCatalog.
        linearLayoutManager = new LinearLayoutManager(getFragmentManager());
        gridLayoutManager = new GridLayoutManager(getFragmentManager());
        catalogListContainer.setLayoutManager(linearLayoutManager);

        // The scroll-button bar follows the list's scrollbar visibility, lagging by 100 ms, and is
        // updated on the JavaFX thread.
        watch(RxUtil.toObservable(catalogListContainer.scrollbarVisibilityProperty())
                .delay(100, TimeUnit.MILLISECONDS)
                .observeOn(JavaFxScheduler.platform())
                .subscribe(scrollBtnsContainer::setVisible));

        itemsNavigationContainer.getChildren().add(navigationPane);
        // Loads the root catalog and clears the search before the list is attached to
        // itemsContainer.
        resetCatalogContainer();
        itemsContainer.getChildren().add(catalogListContainer);
    }

    private void resetCatalogContainer() {
        // Сбрасываем последнюю категорию, чтобы при следующем обновлении списка
        // данных мы не выбрали последнюю открытую
        lastCategory = null;
        // This loads the catalog through showCatalog() using whatever searchText is still set;
        // clearing the field reaches searchText only later, through the debounced text watcher,
        // which then reloads the root list if a search was active.
        changeInputType(true);
        resetSearch();
        resetNavigationContainer();
    }

    private void resetSearch() {
        searchView.clear();
    }

    /**
     * True shows the catalog and removes any price-entry fragment; false hides the list, search
     * and view switch, clears the breadcrumbs and adds the price-entry fragment. Both branches
     * also move typeSwitcher to the matching state when it exists.
     */
    private void changeInputType(boolean isFirstSelected) {
        if (isFirstSelected) {
            if (manualInputFragment != null) {
                removeFragment(manualInputFragment);
                manualInputTitle.setVisible(false);
            }
            showCatalog();
            searchView.setVisible(true);
            catalogSwitcher.setVisible(true);
            if (typeSwitcher != null) {
                typeSwitcher.selectFirst();
            }
            catalogListContainer.setVisible(true);
        } else {
            resetNavigationContainer();
            searchView.setVisible(false);
            catalogSwitcher.setVisible(false);
            catalogListContainer.setVisible(false);
            if (typeSwitcher != null) {
                typeSwitcher.selectSecond();
            }
            manualInputFragment = getFragmentManager().add(new Fragment(itemsContainer, "frag_manual_price_input"));
            manualInputTitle.setVisible(true);
        }
    }

    private void showCatalog() {
        // A non-empty search text takes priority; otherwise the last opened category (or the root
        // when null) is shown.
        if (searchText.isEmpty()) {
            showCatalog(lastCategory);
        } else {
            showCatalog(searchText);
        }
    }

    /**
     * Search results combine items whose text matches with items reached through barcodes
     * resembling the text, via their SKU links. The TreeSet orders them by lowercase name, so an
     * item found by both lookups appears once, and any items whose lowercase names are equal also
     * count as one.
     */
    private void showCatalog(String searchText) {
        // Search results have no breadcrumb trail, so the navigation pane is cleared and later
        // hidden.
        resetNavigationContainer();
        watch(Single.fromCallable(() -> {
                    final Set<Item> items = new TreeSet<>(Comparator.comparing((Item item) -> item.getName().toLowerCase()));
                    items.addAll(ItemsDao.getInstance().findItemsByText(searchText));

                    List<BarCode> barCodes = BarCodesDao.getInstance().findLikeBarcode(searchText);
                    List<Sku> skuList = SkuBarcodeConnectionsDao.getInstance().getSkuListByBarcode(barCodes);
                    for (final Sku sku : skuList) {
                        items.add(sku.getItem());
                    }
                    return items;
                })
                .subscribeOn(Schedulers.newThread())
                .map(items -> {
                    final Adapter<ViewModel> catalogAdapter;
                    // The grid adapter is used when the first (grid) toggle is selected; a null
                    // switcher or the list toggle gives the list adapter.
                    if (catalogSwitcher != null && catalogSwitcher.isFirstSelected()) {
                        catalogAdapter = new CatalogGridAdapter();
                    } else {
                        catalogAdapter = new CatalogListAdapter();
                    }
                    for (final Item item : items) {
                        if (item != null) {
                            // Null entries and items that cannot be sold are left out of the
                            // results.
                            if (item.canSell()) {
                                catalogAdapter.add(new ViewModel(CatalogViewType.ITEM.id, item));
                            }
                        }
                    }
                    catalogListContainer.setAdapter(catalogAdapter);
                    return true;
                })
                .observeOn(JavaFxScheduler.platform())
                .subscribe(val -> {
                    // The layout manager is picked with the same switch test as the adapter, then
                    // the list is told to redraw.
                    if (catalogSwitcher != null && catalogSwitcher.isFirstSelected()) {
                        catalogListContainer.setLayoutManager(gridLayoutManager);
                    } else {
                        catalogListContainer.setLayoutManager(linearLayoutManager);
                    }
                    catalogListContainer.notifyItemsChanged();
                    hideItemsNavigation();
                }));
    }

    /**
     * Browses one level of the category tree; a null category loads the root's child categories
     * and items.
     */
    private void showCatalog(Category category) {
        watch(Single.fromCallable(() -> CategoriesDao.getInstance().getChildrenCategories(category))
                    .subscribeOn(Schedulers.io())
                // а тут возвращаем коллекции дочерних категорий и item'ов
                    .flatMap(categories -> Single.just(
                            new Pair<List<Category>, List<Item>>(
                                    categories,
                                    ItemsDao.getInstance().getItemsForCategory(category)
                            )
                    ))
                    .map(pair -> {
                        final Adapter<ViewModel> catalogAdapter;
                        if (catalogSwitcher != null && catalogSwitcher.isFirstSelected()) {
                            catalogAdapter = new CatalogGridAdapter();
                        } else {
                            catalogAdapter = new CatalogListAdapter();
                        }
                        if (category != null) {
                            // For a non-root category, an UP entry pointing at its parent comes
                            // first (null parent for a top-level category), followed by
                            // subcategories and then sellable items.
                            catalogAdapter.add(new ViewModel(CatalogViewType.UP.id, category.getParentCategory()));
                        }
                        for (final Category categoryItem : pair.first) {
                            catalogAdapter.add(new ViewModel(CatalogViewType.CATEGORY.id, categoryItem));
                        }
                        for (final Item item : pair.second) {
                            if (item != null) {
                                if (item.canSell()) {
                                        catalogAdapter.add(new ViewModel(CatalogViewType.ITEM.id, item));
                                }
                            }
                        }
                        catalogListContainer.setAdapter(catalogAdapter);
                        return true;
                    })
                    // склеиваем с UI
                    .observeOn(JavaFxScheduler.platform())
                    .subscribe(val -> {
                        if (catalogSwitcher != null && catalogSwitcher.isFirstSelected()) {
                            catalogListContainer.setLayoutManager(gridLayoutManager);
                        } else {
                            catalogListContainer.setLayoutManager(linearLayoutManager);
                        }
                        catalogListContainer.notifyItemsChanged();
                        // The breadcrumb trail is rebuilt and shown only inside a category; at the
                        // root it is hidden.
                        if (category != null) {
                            buildNavigationTree(category);
                            showItemsNavigation();
                        } else {
                            hideItemsNavigation();
                        }
                    }));
    }

    @Override
    public void reset() {
        resetCatalogContainer();
    }

    private void onCategorySelected(final Category category) {
        // Storing the category first makes later showCatalog() calls, such as those from the view
        // switch, reopen it; a null category resets everything to the root instead. The list is
        // always scrolled back to the top.
        lastCategory = category;
        // Если дали корневую категорию, то просто сбросим весь вид к дефолтному
        if (category != null) {
            buildNavigationTree(category);
            showCatalog(category);
        } else {
            resetCatalogContainer();
        }
        catalogListContainer.setScrollPosition(0);
    }

    /**
     * Scrolls up by two rows and snaps to a row boundary. For example, with a row height of 50 and
     * a scroll of 130: nearest = round(2.6) = 3, diff = 130 - 150 = -20, and scrollUp(-20 + 100) =
     * 80 lands at 50.
     */
    public void upBtnAction() {
        double itemHeight = getCatalogItemHeight();
        float scroll = (float) catalogListContainer.getScrollPosition();
        int nearest = (int) Math.round(scroll / itemHeight);
        double diff = scroll - (nearest * itemHeight);
        catalogListContainer.scrollUp(diff + itemHeight * 2);
    }

    /**
     * Mirror of upBtnAction: with a row height of 50 and a scroll of 130, diff is -20 and
     * scrollDown(100 + 20) = 120 lands at 250, exactly five rows down.
     */
    public void downBtnAction() {
        double itemHeight = getCatalogItemHeight();
        float scroll = (float) catalogListContainer.getScrollPosition();
        int nearest = (int) Math.round(scroll / itemHeight);
        double diff = scroll - (nearest * itemHeight);
        catalogListContainer.scrollDown(itemHeight * 2 - diff);
    }

    /**
     * The height of the first rendered child is taken as the row height for every row; an empty
     * list gives 0.
     */
    private double getCatalogItemHeight() {
        if (catalogListContainer.getContent().getChildren().isEmpty()) {
            return 0;
        }
        final Node item = catalogListContainer.getContent().getChildren().get(0);
        return item == null ? 0 : item.getBoundsInLocal().getHeight();
    }

    private void resetNavigationContainer() {
        // Hiding is deferred to a later pulse with runLater, while the buttons are removed at
        // once.
        if (itemsNavigationContainer.getWidth() != 0) {
            // скрываем навигацию, только если контейнер уже отрисован
            Platform.runLater(this::hideItemsNavigation);
        }
        ViewUtils.removeAllChildren(navigationPane);
    }

    /**
     * Walks from the chosen category up through its parents, inserting each button at the front,
     * and adds Home last. For Drinks > Juice this adds Juice (marked last), then Drinks, then
     * Home, so the pane reads Home, Drinks, Juice. Only the chosen category, or Home when the
     * category is null, gets last = true.
     */
    private void buildNavigationTree(Category category) {
        ViewUtils.removeAllChildren(navigationPane);

        boolean last = true;
        for (Category tempCat = category; tempCat != null; tempCat = tempCat.getParentCategory()) {
            addCategoryToNavigation(tempCat, last);
            last = false;
        }
        addCategoryToNavigation(null, last);
    }

    /**
     * A null category makes the Home button with no label, which resets the whole catalog; any
     * other button reopens its own category.
     */
    private void addCategoryToNavigation(Category category, boolean last) {
        final boolean isHome = category == null;
        final NavigationButton navigationBtn = new NavigationButton(
                isHome ? null : category.getName(),
                last);
        navigationBtn.setOnAction(e -> {
            if (isHome) {
                resetCatalogContainer();
            } else {
                onCategorySelected(category);
            }
        });

        navigationPane.getChildren().add(0, navigationBtn);
    }

    /**
     * Does nothing when the pane already has a nonzero preferred width. The transition grows the
     * preferred and min widths from 0 to navMaxWidth over 100 ms, and the max width is restored
     * because hiding shrinks it.
     */
    private void showItemsNavigation() {
        if (itemsNavigationContainer.getPrefWidth() != 0) return;
        if (navMaxWidth == 0) {
            navMaxWidth = itemsNavigationContainer.getMaxWidth();
        }
        if (showNavigationTransition == null) {
            showNavigationTransition = new Transition() {
                {
                    setCycleDuration(Duration.millis(100));
                }
                @Override
                protected void interpolate(double fraction) {
                    double frac = navMaxWidth * fraction;
                    itemsNavigationContainer.setPrefWidth(frac);
                    itemsNavigationContainer.setMinWidth(frac);
                }
            };
        }
        showNavigationTransition.play();
        itemsNavigationContainer.setMaxWidth(navMaxWidth);
    }

    /**
     * Does nothing when the preferred width is already 0. The transition shrinks the preferred and
     * max widths from navMaxWidth to 0, and the min width is dropped at once so the pane is free
     * to shrink.
     */
    private void hideItemsNavigation() {
        if (itemsNavigationContainer.getPrefWidth() == 0) return;
        if (hideNavigationTransition == null) {
            hideNavigationTransition = new Transition() {
                {
                    setCycleDuration(Duration.millis(100));
                }
                @Override
                protected void interpolate(double fraction) {
                    double frac = navMaxWidth * (1 - fraction);
                    itemsNavigationContainer.setPrefWidth(frac);
                    itemsNavigationContainer.setMaxWidth(frac);
                }
            };
        }
        hideNavigationTransition.play();
        itemsNavigationContainer.setMinWidth(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        catalogListContainer.onDetached();

        removeFragment(manualInputFragment);
    }
}
