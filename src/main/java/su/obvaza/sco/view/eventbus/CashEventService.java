/*
 * Turns event-bus notifications about self-checkout cashes into UI signal updates. After
 * construction, init registers this bean with EventManagerService and fills eventsToConfirmSet
 * from configuration. Guava then calls the Subscribe methods by event type. Each verify handler
 * derives a need-confirm flag from the event's status. It updates the per-cash confirmation signal
 * only when that type is configured, and passes a CashState update to
 * updateIslandNotificationSignal. The check and POS status handlers reset or replace the cash's
 * signals through SignalUtil.
 */
package su.obvaza.sco.view.eventbus;

import com.google.common.eventbus.Subscribe;

import jakarta.annotation.PostConstruct;

import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import su.obvaza.sco.domain.Check;
import su.obvaza.sco.domain.CheckStatus;
import su.obvaza.sco.domain.ScoCash;
import su.obvaza.sco.domain.ScoStatus;
import su.obvaza.sco.domain.mapper.AssistantCheckToDomainCheckMapper;
import su.obvaza.sco.service.EventManagerService;
import su.obvaza.sco.service.ScoCashService;
import su.obvaza.sco.service.events.AdditionalStatusEvent;
import su.obvaza.sco.service.events.AgeVerifyEvent;
import su.obvaza.sco.service.events.CheckEvent;
import su.obvaza.sco.service.events.DiscVerifyEvent;
import su.obvaza.sco.service.events.PosStatusEvent;
import su.obvaza.sco.service.events.VerifyCustomerEditEvent;
import su.obvaza.sco.service.events.VisualVerifyEvent;
import su.obvaza.sco.service.events.WeightErrorEvent;
import su.obvaza.sco.util.IslandUtils;
import su.obvaza.sco.util.WeightErrorUtils;
import su.obvaza.sco.view.eventbus.event.CashEvent;
import su.obvaza.sco.view.eventbus.event.ConfirmEventType;

/**
 * Сервис для получения событий из менеджера событий
 *
 */
@Service
public class CashEventService {

    /** Конвертер чека из сервиса ассистента в сущность приложения */
    private final AssistantCheckToDomainCheckMapper checkMapper;
    /** Список событий для которых необходимо консультанту подтверждать действия */
    @Value(value = "#{'${remote.control.events.to.confirm: age,visual,weight}'.trim().split(',')}")
    private List<String> eventsToConfirm;
    /** Множество событий для которых необходимо подтверждение */
    private final Set<ConfirmEventType> eventsToConfirmSet = EnumSet.noneOf(ConfirmEventType.class);
    /** Сервис для взаимодействия с менеджером событий */
    private final EventManagerService eventManagerService;
    /** Сервис для работы с кассами */
    private final ScoCashService cashService;

    @Autowired
    public CashEventService(
            EventManagerService eventManagerService,
            AssistantCheckToDomainCheckMapper mapper,
            ScoCashService cashService
    ) {
        this.eventManagerService = eventManagerService;
        this.checkMapper = mapper;
        this.cashService = cashService;
    }

    /**
     * Метод инициализации
     */
    @PostConstruct
    public void init() {
        // Registering with the event manager is what makes the Subscribe methods receive events,
        // private ones included, since Guava scans declared methods whatever their visibility.
        eventManagerService.subscribe(this);
        // Names come from the remote.control.events.to.confirm property, which defaults to age,
        // visual and weight; each name is mapped to its ConfirmEventType, and duplicates collapse
        // in the set.
        final Set<ConfirmEventType> eventTypes = eventsToConfirm.stream()
                .filter(Objects::nonNull)
                .map(ConfirmEventType::getByName)
                .collect(Collectors.toSet());
        eventsToConfirmSet.addAll(eventTypes);
    }

    /**
     * Метод обрабатывает события обновления состояния "Проверка возраста"
     *
     * @param ageVerifyEvent Событие
     */
    @Subscribe
    public void onAgeVerifyUpdate(AgeVerifyEvent ageVerifyEvent) {
        final String scoCashId = ageVerifyEvent.getScoCashId();
        // A status number of 0 means nothing is pending; any other number asks for confirmation,
        // so a status of 2 sets needConfirm to true.
        final boolean needConfirm = ageVerifyEvent.getAgeVerify().getStatus().getNumber() != 0;
        // The per-cash confirmation signal is touched only for configured types, while the island
        // state below is updated for every age event.
        if (eventsToConfirmSet.contains(ConfirmEventType.AGE)) {
            SignalUtil.updateCashEventSignal(scoCashId, ConfirmEventType.AGE, new CashEvent(ConfirmEventType.AGE, needConfirm));
        }
        updateIslandNotificationSignal(scoCashId, c -> c.withAgeVerify(needConfirm));
    }

    /**
     * Метод обрабатывает события обновления состояния "Ошибка весогабаритки"
     *
     * @param weightErrorEvent Событие
     */
    @Subscribe
    public void onWeightErrorUpdate(WeightErrorEvent weightErrorEvent) {
        final String scoCashId = weightErrorEvent.getScoCashId();
        // Both parts must hold: the error type must be non-zero and also marked by
        // WeightErrorUtils as needing confirmation; a non-zero type it does not mark still gives
        // false.
        final boolean needConfirm = weightErrorEvent.getErrorType().getNumber() != 0
                && WeightErrorUtils.isNeedConfirmErrorType(weightErrorEvent.getErrorType());
        if (eventsToConfirmSet.contains(ConfirmEventType.WEIGHT)) {
            SignalUtil.updateCashEventSignal(scoCashId, ConfirmEventType.WEIGHT, new CashEvent(ConfirmEventType.WEIGHT, needConfirm));
        }
        // The message is refreshed for every weight event, whether or not confirmation is needed
        // or the type is configured.
        SignalUtil.updateWeightErrorMessage(scoCashId, WeightErrorUtils.getMessage(weightErrorEvent.getErrorType()));
        updateIslandNotificationSignal(scoCashId, c -> c.withWeightVerify(needConfirm));
    }

    /**
     * Метод обрабатывает события обновления состояния "Проверка визуальных предметов"
     *
     * @param visualVerifyEvent Событие
     */
    @Subscribe
    private void onVisualVerifyUpdate(VisualVerifyEvent visualVerifyEvent) {
        final String scoCashId = visualVerifyEvent.getScoCashId();
        // Same rule as for age: any non-zero verify status needs confirmation.
        final boolean needConfirm = visualVerifyEvent.getVerifyStatus().getNumber() != 0;
        if (eventsToConfirmSet.contains(ConfirmEventType.VISUAL)) {
            SignalUtil.updateCashEventSignal(scoCashId, ConfirmEventType.VISUAL, new CashEvent(ConfirmEventType.VISUAL, needConfirm));
        }
        updateIslandNotificationSignal(scoCashId, c -> c.withVisualVerify(needConfirm));
    }

    /**
     * Метод обрабатывает события обновления состояния "Изменение покупателя"
     *
     * @param customerEditEvent Событие
     */
    @Subscribe
    private void onCustomerChanged(VerifyCustomerEditEvent customerEditEvent) {
        final String scoCashId = customerEditEvent.getScoCashId();
        final boolean needConfirm = customerEditEvent.getVerifyStatus().getNumber() != 0;
        // Not among the default configured names, so by default only the island state changes for
        // this event.
        if (eventsToConfirmSet.contains(ConfirmEventType.CUSTOMER_CHANGE)) {
            SignalUtil.updateCashEventSignal(scoCashId, ConfirmEventType.CUSTOMER_CHANGE, new CashEvent(ConfirmEventType.CUSTOMER_CHANGE, needConfirm));
        }
        updateIslandNotificationSignal(scoCashId, c -> c.withCustomerChangeVerify(needConfirm));
    }

    /**
     * Метод обрабатывает события обновления состояния проверки скидки
     *
     * @param discVerifyEvent Событие
     */
    @Subscribe
    private void onDiscountVerify(DiscVerifyEvent discVerifyEvent) {
        final String scoCashId = discVerifyEvent.getScoCashId();
        final boolean needConfirm = discVerifyEvent.getVerifyStatus().getNumber() != 0;
        // Discount is also absent from the default list, so by default this branch is skipped and
        // only the island state is updated.
        if (eventsToConfirmSet.contains(ConfirmEventType.DISCOUNT)) {
            SignalUtil.updateCashEventSignal(scoCashId, ConfirmEventType.DISCOUNT, new CashEvent(ConfirmEventType.DISCOUNT, needConfirm));
        }
        updateIslandNotificationSignal(scoCashId, c -> c.withDiscountVerify(needConfirm));
    }

    /**
     * Метод обрабатывает события обновления состояния "Чек"
     *
     * @param checkEvent Событие
     */
    @Subscribe
    private void onCheckUpdate(CheckEvent checkEvent) {
        final String scoCashId = checkEvent.getScoCashId();
        final Check currentCheck = checkMapper.toDomain(checkEvent.getCheck());
        // A closed check resets the cash: no pending confirmations, no weight message, help off,
        // and status CLOSED with no active purchase; the early return also skips the messenger
        // check below.
        if (Objects.equals(CheckStatus.CLOSED, currentCheck.getStatus())) {
            SignalUtil.clearCurrentCashState(scoCashId);
            SignalUtil.clearWeightErrorMessage(scoCashId);
            SignalUtil.updateCashHelpState(scoCashId, false);
            SignalUtil.updateCheckStatusEvent(scoCashId, CheckStatus.CLOSED, false);
            return;
        }
        // не отображать возраст если он не нужен
        // не отображать вес если он не нужен
        // не отображать активный чек без активных позиций
        // не отображать активный чек с пустыми позициями
        final boolean activePurchase = Objects.equals(CheckStatus.PURCHASE, currentCheck.getStatus())
                && currentCheck.getPositionsCount() > 0;
        // Each flag needs both the type to be configured and the check to report that
        // verification; with the default property, the discount and customer-change flags are
        // always false.
        final boolean ageNeedToBeConfirmed = eventsToConfirmSet.contains(ConfirmEventType.AGE) && currentCheck.needAgeVerify();
        final boolean weightNeedToBeConfirmed = eventsToConfirmSet.contains(ConfirmEventType.WEIGHT) && currentCheck.needWeightVerify();
        final boolean visualNeedToBeConfirmed = eventsToConfirmSet.contains(ConfirmEventType.VISUAL) && currentCheck.needVisualVerify();
        final boolean discountNeedToBeConfirmed = eventsToConfirmSet.contains(ConfirmEventType.DISCOUNT) && currentCheck.needDiscountVerify();
        final boolean customerEditVerify = eventsToConfirmSet.contains(ConfirmEventType.CUSTOMER_CHANGE) && currentCheck.needCustomerEditVerify();

        // Example: a PURCHASE check with 3 positions and a pending age verification gives true;
        // the same check with 0 positions gives false, and the cash state is cleared.
        final boolean checkNeedToBeConfirmed = activePurchase
                && (ageNeedToBeConfirmed
                || weightNeedToBeConfirmed
                || visualNeedToBeConfirmed
                || discountNeedToBeConfirmed
                || customerEditVerify);

        if (!checkNeedToBeConfirmed) {
            SignalUtil.clearCurrentCashState(scoCashId);
        } else {
            // All five types are passed in one call, including those that are false, so each
            // type's current value for this check arrives together.
            final Set<CashEvent> eventSet = Set.of(
                    new CashEvent(ConfirmEventType.AGE, ageNeedToBeConfirmed),
                    new CashEvent(ConfirmEventType.WEIGHT, weightNeedToBeConfirmed),
                    new CashEvent(ConfirmEventType.VISUAL, visualNeedToBeConfirmed),
                    new CashEvent(ConfirmEventType.DISCOUNT, discountNeedToBeConfirmed),
                    new CashEvent(ConfirmEventType.CUSTOMER_CHANGE, customerEditVerify)
            );
            SignalUtil.updateCashEventSignal(scoCashId, eventSet);
        }
        // Runs for every check that is not closed and carries whether a purchase with positions is
        // in progress.
        SignalUtil.updateCheckStatusEvent(scoCashId, currentCheck.getStatus(), activePurchase);

        // Only a true value is pushed here; this handler never sets the messenger flag back to
        // false.
        if (currentCheck.ageVerifiedWithMaxMessenger()) {
            updateIslandNotificationSignal(scoCashId, c -> c.withMaxMessengerVerified(true));
        }
    }

    /**
     * Метод обрабатывает события обновления состояния "Статус кассы"
     *
     * @param posStatusEvent Событие
     */
    @Subscribe
    public void onPosStatusUpdate(PosStatusEvent posStatusEvent) {
        final String scoCashId = posStatusEvent.getScoCashId();
        // The POS status is mapped by constant name, and a name with no matching ScoStatus
        // constant makes valueOf throw IllegalArgumentException.
        final ScoStatus status = ScoStatus.valueOf(posStatusEvent.getPosStatus().getStatus().name());
        SignalUtil.updateScoStatusEvent(scoCashId, status);
        // Closed, offline and errored cashes drop their pending confirmations and weight message
        // after the new status has been published.
        if (List.of(ScoStatus.CLOSED, ScoStatus.OFFLINE, ScoStatus.SCO_ERROR).contains(status)) {
            SignalUtil.clearCurrentCashState(scoCashId);
            SignalUtil.clearWeightErrorMessage(scoCashId);
        }
    }

    /**
     * Метод обрабатывает события обновления дополнительные статусы (ошибка, помощь)
     *
     * @param helpEvent Событие
     */
    public void onHelpEvent(AdditionalStatusEvent helpEvent) {
        final String scoCashId = helpEvent.getScoCashId();
        // Help is on only for a HELP event with non-empty error text; a HELP event with empty
        // text, or any other type, turns help off.
        final boolean help = AdditionalStatusEvent.AdditionalStatusType.HELP.equals(helpEvent.getStatusType())
                && StringUtils.isNotEmpty(helpEvent.getErrorText());
        SignalUtil.updateCashHelpState(scoCashId, help);
        updateIslandNotificationSignal(scoCashId, c -> c.withHelpNeeded(help));
    }

    /**
     * Метод обрабатывает события обновления дополнительные статусы (ошибка, помощь)
     *
     * @param additionalStatusEvent Событие
     */
    @Subscribe
    private void onAdditionStatusUpdate(AdditionalStatusEvent additionalStatusEvent) {
        final String scoCashId = additionalStatusEvent.getScoCashId();
        final UnaryOperator<CashState> cashState;
        // Error events change only the error or loyalty-message flag and leave the help signal as
        // it was; every other type sets the help state by the same rule as onHelpEvent.
        if (AdditionalStatusEvent.AdditionalStatusType.ERROR.equals(additionalStatusEvent.getStatusType())) {
            cashState = updateWithError(additionalStatusEvent);
        } else {
            final boolean needHelp = AdditionalStatusEvent.AdditionalStatusType.HELP.equals(additionalStatusEvent.getStatusType())
                    && StringUtils.isNotEmpty(additionalStatusEvent.getErrorText());
            SignalUtil.updateCashHelpState(scoCashId, needHelp);
            cashState = c -> c.withHelpNeeded(needHelp);
        }
        updateIslandNotificationSignal(scoCashId, cashState);
    }

    /**
     * Метод возвращает функцию обновления состояния кассы.
     * Если сообщение от СКО то выставляет ошибку у кассы,
     * иначе сообщение является сообщением по программе лояльности
     *
     * @param additionalStatusEvent Событие
     *
     * @return Метод обновления состояния
     */
    private static UnaryOperator<CashState> updateWithError(AdditionalStatusEvent additionalStatusEvent) {
        // A non-empty error id marks a loyalty-program message, otherwise the error belongs to the
        // cash itself; empty error text means the issue was confirmed and clears the flag, so an
        // empty id with text "x" gives withScoError(true).
        final boolean loyaltyError = StringUtils.isNotEmpty(additionalStatusEvent.getErrorId());
        final boolean isConfirmed = StringUtils.isEmpty(additionalStatusEvent.getErrorText());
        if (loyaltyError) {
            return c -> c.withMessageToConsultant(!isConfirmed);
        }
        return c -> c.withScoError(!isConfirmed);
    }

    /**
     * Метод обновления состояния кассы на острове
     *
     * @param scoCashId Идентификатор кассы
     * @param cashState Метод обновления состояния
     */
    private void updateIslandNotificationSignal(final String scoCashId, final UnaryOperator<CashState> cashState) {
        // Unknown cashes, and cashes with showCash off, are skipped, so their state changes never
        // reach the island signal.
        final Optional<ScoCash> cashOpt = cashService.findCashById(scoCashId);
        if (cashOpt.isPresent() && cashOpt.get().isShowCash()) {
            final ScoCash cash = cashOpt.get();
            // The island id from IslandUtils and the shop id from the cash's parent id are both
            // used as keys for the signal update.
            final String islandId = IslandUtils.getIslandId(cash);
            final String shopId = cash.getParentId();
            SignalUtil.updateCashState(shopId, scoCashId, islandId, cashState);
        }
    }
}
