package su.obvaza.sco.view.control;

import assistant.Assistantevents;
import assistant.Assistantmethods;

import com.google.common.eventbus.Subscribe;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.Tag;
import com.vaadin.flow.component.dependency.JsModule;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.littemplate.LitTemplate;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.template.Id;
import com.vaadin.flow.router.PageTitle;
import com.vaadin.flow.router.Route;
import com.vaadin.flow.spring.SpringVaadinSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.security.RolesAllowed;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.sco.dao.entity.ScoCash;
import su.obvaza.sco.http.client.CashServerApiImpl;
import su.obvaza.sco.http.dto.Cash;
import su.obvaza.sco.http.dto.Shop;
import su.obvaza.sco.service.EventManagerService;
import su.obvaza.sco.service.GrpcClientService;
import su.obvaza.sco.service.PropertyService;
import su.obvaza.sco.service.ScoCashGrpcService;
import su.obvaza.sco.service.ScoCashService;
import su.obvaza.sco.service.events.AdditionalStatusEvent;
import su.obvaza.sco.service.events.AgeVerifyEvent;
import su.obvaza.sco.service.events.CheckEvent;
import su.obvaza.sco.service.events.PosStatusEvent;
import su.obvaza.sco.service.events.VisualVerifyEvent;
import su.obvaza.sco.service.events.WeightErrorEvent;
import su.obvaza.sco.view.MainLayout;
import su.obvaza.sco.view.components.ScoCashStatusComponent;

@Route(value = "control", layout = MainLayout.class)
@RolesAllowed({"ROLE_ADMIN"})
@Tag("control-sco-view")
@JsModule("./views/control-sco-view.ts")
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "request")
@PageTitle("Центр управления КСО")
public class ControlScoView extends LitTemplate {
    private final static Logger log = LoggerFactory.getLogger(ControlScoView.class);
    @Id
    private VerticalLayout root;
    @Id
    private HorizontalLayout cashesBoxLay;
    @Id
    private VerticalLayout gridLayout;

    private final GrpcClientService grpcClientService;
    @Autowired
    private EventManagerService eventManagerService;
    @Autowired
    private PropertyService propertyService;
    private final ScoCashService scoCashService;
    private final ScoCashGrpcService scoCashGrpcService;
    private final CashServerApiImpl cashServerApi;
    private final Map<String, ScoCashStatusComponent> scoCashes = new HashMap<>();

    public ControlScoView(@Autowired CashServerApiImpl cashServerApi, @Autowired GrpcClientService grpcClientService,
                          @Autowired ScoCashGrpcService scoCashGrpcService, @Autowired ScoCashService scoCashService,
                          @Autowired PropertyService propertyService) {
        this.grpcClientService = grpcClientService;
        this.scoCashGrpcService = scoCashGrpcService;
        this.cashServerApi = cashServerApi;
        this.scoCashService = scoCashService;
        this.propertyService = propertyService;
        final Shop selectedShop = (Shop) SpringVaadinSession.getCurrent().getAttribute(Shop.class);
        showCashes(selectedShop);
    }

    @Override
    protected void onAttach(AttachEvent attachEvent) {
        super.onAttach(attachEvent);
        eventManagerService.subscribe(this);
    }

    @Override
    protected void onDetach(DetachEvent detachEvent) {
        super.onDetach(detachEvent);
        eventManagerService.unSubscribe(this);
    }

    public void showCashes(Shop shop) {
        for (String scoCashId: scoCashes.keySet()) {
            scoCashGrpcService.unSubscribe(scoCashId);
        }
        scoCashes.clear();
        if (shop != null) {
            List<Cash> cashesByShopId = cashServerApi.findScoCashesByShopId(shop.getId());
            gridLayout.removeAll();
            if (CollectionUtils.isNotEmpty(cashesByShopId)) {
                scoCashService.updateCashes(cashesByShopId);
                final List<ScoCash> activeCashes = scoCashService.findActiveCashesByParentId(shop.getId());
                for (ScoCash scoCash: activeCashes) {
                    if (grpcClientService.addChannel(scoCash)) {
                        Assistantmethods.StatusResponse scoCashStatus = scoCashGrpcService.getScoCashStatus(scoCash.getId());
                        ScoCashStatusComponent scoCashStatusComponent = new ScoCashStatusComponent(scoCashGrpcService,
                                propertyService, scoCashStatus, scoCash);
                        scoCashGrpcService.subscribe(scoCash.getId());
                        gridLayout.add(scoCashStatusComponent);
                        scoCashes.put(scoCash.getId(), scoCashStatusComponent);
                    } else {
                        ScoCashStatusComponent scoCashStatusComponent = new ScoCashStatusComponent(scoCashGrpcService,
                                propertyService, null, scoCash);
                        gridLayout.add(scoCashStatusComponent);
                        scoCashes.put(scoCash.getId(), scoCashStatusComponent);
                    }
                }
            } else {
                gridLayout.add(new Span("В выбранном магазине отсутствуют кассы самообслуживания"));
            }
        }
    }

    @Subscribe
    public void onCheckUpdate(CheckEvent event) {
        String scoCashId = event.getScoCashId();
        Assistantevents.Check check = event.getCheck();
        ScoCashStatusComponent scoCashStatusComponent = scoCashes.get(scoCashId);
        if (scoCashStatusComponent != null) {
            scoCashStatusComponent.setCheck(check);
        }
    }

    @Subscribe
    public void onStatusUpdate(PosStatusEvent event) {
        String scoCashId = event.getScoCashId();
        Assistantevents.PosStatus posStatus = event.getPosStatus();
        ScoCashStatusComponent scoCashStatusComponent = scoCashes.get(scoCashId);
        if (scoCashStatusComponent != null) {
            scoCashStatusComponent.changeScoCashStatusAsync(posStatus);
        }
    }

    @Subscribe
    public void onAgeVerifyUpdate(AgeVerifyEvent event) {
        String scoCashId = event.getScoCashId();
        ScoCashStatusComponent scoCashStatusComponent = scoCashes.get(scoCashId);
        if (scoCashStatusComponent != null) {
            scoCashStatusComponent.changeAgeVerifyStatusAsync(event.getAgeVerify());
        }
    }

    @Subscribe
    public void onWeightErrorUpdate(WeightErrorEvent event) {
        String scoCashId = event.getScoCashId();
        ScoCashStatusComponent scoCashStatusComponent = scoCashes.get(scoCashId);
        if (scoCashStatusComponent != null) {
            scoCashStatusComponent.changeWeightErrorStatusAsync(event.getErrorType());
        }
    }

    @Subscribe
    private void onVisualVerifyUpdate(VisualVerifyEvent event) {
        String scoCashId = event.getScoCashId();
        ScoCashStatusComponent scoCashStatusComponent = scoCashes.get(scoCashId);
        if (scoCashStatusComponent != null) {
            scoCashStatusComponent.changeVisualVerifyStatusAsync(event.getVerifyStatus());
        }
    }

    @Subscribe
    private void onAdditionStatusUpdate(AdditionalStatusEvent event) {
        String scoCashId = event.getScoCashId();
        ScoCashStatusComponent scoCashStatusComponent = scoCashes.get(scoCashId);
        if (scoCashStatusComponent != null) {
            scoCashStatusComponent.changeAdditionalStatusAsync(event.getErrorText(), event.getStatusType());
        }
    }
}
