/*
 * Lists the cashier-chosen discounts that are valid today, and keeps two labels showing the
 * check's discount total and its total before discount. onCreate builds the list manager over a
 * VBox held inside a scroll pane. It then subscribes to check changes from the payment processor
 * and to CheckUpdateEvent on the bus, starts the background discount load, and paints the labels
 * once from the current check. onDestroy clears the list and nulls the manager, so a load result
 * that arrives later adds nothing.
 */
package ru.zalnera.cashregister.ui.controller.discounts;

import io.reactivex.Single;
import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

import org.jetbrains.annotations.NotNull;
import org.joda.time.LocalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.PaymentProcessorHolder;
import ru.zalnera.cashregister.commons.data.processor.payment.PaymentProcessor;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DiscountDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountEntity;
import ru.zalnera.cashregister.commons.repo.local.model.check.Check;
import ru.zalnera.cashregister.commons.utils.AmountUtils;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.CheckUpdateEvent;
import ru.zalnera.cashregister.ui.bus.event.PaymentEvent;
import ru.zalnera.cashregister.ui.controller.check.ItemsManager;
import ru.zalnera.cashregister.ui.widget.list.VerticalScrollPane;

public class DiscountController extends Controller {
  private final Logger LOG = LoggerFactory.getLogger(this.getClass());

  /**
   * Becomes null after onDestroy, and updateDiscounts checks for that before touching it.
   */
  private ItemsManager<DiscountEntity> discountsItemManager;
  private VBox checkListVBox = new VBox();
  private VerticalScrollPane verticalScrollPane;


  @FXML
  private BorderPane checkListBorderPane;

  @FXML
  public Label discountSum;

  @FXML
  public Label totalSum;

  private PaymentEvent payment;

  @Override
  public void onCreate(@NotNull Bundle bundle) {
    super.onCreate(bundle);

    payment = (PaymentEvent) bundle.getSerializable("PAYMENT");

    PaymentProcessor paymentProcessor = PaymentProcessorHolder.get();

    discountsItemManager = new DiscountsItemManagerBase(getFragmentManager(), checkListVBox);

    verticalScrollPane = new VerticalScrollPane();
    verticalScrollPane.setContent(checkListVBox);
    checkListBorderPane.setCenter(verticalScrollPane);
    verticalScrollPane.setPadding(new Insets(8, 0, 0, 0));

    // Emissions are moved to the JavaFX thread because setCheckData writes to labels.
    watch(
      paymentProcessor.getCheckObservable()
        .observeOn(JavaFxScheduler.platform())
        .subscribe(
          this::setCheckData,
          error -> LOG.error("Failed to load check", error)
        )
    );

    // Uses the same handler as the processor stream, but an error here is rethrown as a
    // RuntimeException instead of being logged.
    watch(
      getBus()
        .toObservable(CheckUpdateEvent.class)
        .map(checkSelectEvent -> checkSelectEvent.check)
        .observeOn(JavaFxScheduler.platform())
        .subscribe(
          this::setCheckData,
          e -> {
            throw new RuntimeException(e);
          }
        )
    );

    showAllDiscounts();

    // Paints the labels at once from the current check, without waiting for either stream to emit.
    setCheckData(paymentProcessor.getCheck());
  }

  /**
   * The total label shows the check total plus the discount. For example, a total of 9000 and a
   * discount of 1000 put 10000 in totalSum and 1000 in discountSum.
   */
  private void setCheckData(Check newCheck) {
    long sumDiscount = newCheck.getDiscountTotalSum();
    totalSum.setText(AmountUtils.format(newCheck.getTotalSum() + sumDiscount, true));
    discountSum.setText(AmountUtils.format(sumDiscount, true));
  }


  /**
   * Queries three cashier-decided types on the io scheduler, in a fixed order. It then drops
   * entities outside their date window and hands the remaining list to updateDiscounts on the
   * JavaFX thread. A failure is only logged, and the list stays as it was.
   */
  private void showAllDiscounts() {

    watch(
            Single.fromCallable(() -> {
              DiscountDao discountDao = DiscountDao.getInstance();
              List<DiscountEntity> discountEntities1 = discountDao.queryForType(DiscountEntity.DiscountType.CASHIER_DECIDES);
              List<DiscountEntity> discountEntities2 = discountDao.queryForType(DiscountEntity.DiscountType.CASHIER_DECIDES_ON_PROC);
              List<DiscountEntity> discountEntities3 = discountDao.queryForType(DiscountEntity.DiscountType.CASHIER_DECIDES_AMOUNT_FOR_SEL_ITEMS);
              List<DiscountEntity> discounts = new ArrayList<>();

              discounts.addAll(discountEntities1);
              discounts.addAll(discountEntities2);
              discounts.addAll(discountEntities3);
              return discounts;
            })
                    .flattenAsObservable(it -> it)
                    // keep discounts that have started and not yet finished, by whole days with both ends
                    // included, as the discounts apply; a finish date of -1 means open-ended
                    .filter(
                            discountEntity -> !LocalDate.now().isBefore(new LocalDate(discountEntity.getStartDate())) &&
                                    (discountEntity.getFinishDate() == -1 || !LocalDate.now().isAfter(new LocalDate(discountEntity.getFinishDate())))
                    )
                    .toList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(JavaFxScheduler.platform())
                    .subscribe(
                            this::updateDiscounts,
                            error -> LOG.error("Failed to load cashier items", error)
                    )
    );
  }

  /**
   * Posts a payment reset event on the bus. The controller does nothing else here.
   */
  public void applySettings() {
    getBus().post(new PaymentEvent(PaymentEvent.UiStep.ON_PAYMENT_RESET));
  }

  /**
   * Each call rebuilds the whole list: existing rows are cleared before the new entities are
   * added.
   */
  public void updateDiscounts(List<DiscountEntity> discountEntities) {
    if (discountsItemManager != null) {
      discountsItemManager.clear();

      // items are added in reverse list order
      for (ListIterator<DiscountEntity> li = discountEntities.listIterator(discountEntities.size()); li.hasPrevious();) {
        discountsItemManager.add(li.previous());
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // The manager is cleared before it is dropped, so its rows leave the VBox.
    if (discountsItemManager != null) {
      discountsItemManager.clear();
    }

    discountsItemManager = null;
  }
}
