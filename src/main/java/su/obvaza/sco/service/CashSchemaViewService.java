/*
 * Lays out the active cashes of a shop island as a grid for a device type, using the positions
 * each user saved for that device. Saved positions come from ScoCashOrderService; cashes without
 * one fill the free slots, and hidden placeholder cashes with random ids pad the grid to whole
 * rows. saveNewCashSchema stores the positions of the components as arranged in the view.
 * getCashesSchema also writes a position for each cash it places itself, so the next call finds
 * that position saved.
 */
package su.obvaza.sco.service;

import com.vaadin.flow.component.Component;

import jakarta.transaction.Transactional;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.compress.utils.Lists;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import su.obvaza.sco.dao.entity.ScoCashOrder;
import su.obvaza.sco.dao.entity.ScoCashOrderPK;
import su.obvaza.sco.domain.ScoCash;
import su.obvaza.sco.util.DeviceType;
import su.obvaza.sco.view.components.ScoCashStatusComponent;

@Service
public class CashSchemaViewService {
    @Autowired
    private ScoCashOrderService scoCashOrderService;
    @Autowired
    private ScoCashService scoCashService;

    public List<ScoCash> getSortedCashesByDevice(DeviceType deviceType, String shopId, String userName, Integer islandId) {
        List<ScoCash> activeCashesByShopIdAndIslandId = scoCashService.findActiveCashesByParentIdAndIslandId(shopId, islandId);
        // No active cashes gives an empty list, and mobile devices get the cashes as found, with
        // no saved order and no padding.
        if (CollectionUtils.isEmpty(activeCashesByShopIdAndIslandId)) {
            return Lists.newArrayList();
        }
        if (deviceType == DeviceType.MOBILE) {
            return activeCashesByShopIdAndIslandId;
        }
        return getCashesSchema(activeCashesByShopIdAndIslandId, deviceType, shopId, userName, islandId);
    }

    @Transactional
    public void saveNewCashSchema(List<Component> scoCashComponents, DeviceType deviceType, String shopId, String userName) {
        // Every component must be a ScoCashStatusComponent. The index is the position in the whole
        // list, empty frames included, so a cash after two empty frames is stored at 2. A
        // duplicate cash id makes toMap throw IllegalStateException.
        Map<String, Integer> cashComponentIndexMap = scoCashComponents.stream()
                .filter(c -> !((ScoCashStatusComponent) c).isEmptyCashFrame())
                .collect(Collectors.toMap(child -> ((ScoCashStatusComponent) child).getScoCash().getId(), scoCashComponents::indexOf));
        List<ScoCashOrder> orders = cashComponentIndexMap.entrySet().stream().map(entry -> {
            ScoCashOrderPK scoCashOrderPK = ScoCashOrderPK.builder()
                    .cashId(entry.getKey())
                    .userName(userName)
                    .deviceType(deviceType.name())
                    .build();
            return ScoCashOrder.builder()
                    .pk(scoCashOrderPK)
                    .shopId(shopId)
                    .cashIndex(entry.getValue())
                    .build();
        }).collect(Collectors.toList());
        scoCashOrderService.saveCashOrders(orders);
    }

    private void saveCashOrder(ScoCashOrder order) {
        scoCashOrderService.saveCashOrders(Collections.singletonList(order));
    }

    private List<ScoCash> getCashesSchema(List<ScoCash> cashes, DeviceType deviceType, String shopId, String userName, Integer islandId) {
        List<ScoCashOrder> scoCashOrderList = scoCashOrderService.getCashOrdersByDeviceAndUserAndShopIdAndIslandId(deviceType.name(), shopId, userName, islandId);
        // With no saved order, the given list itself is padded with hidden placeholders, so it
        // must be mutable; for example, 5 cashes on 4 columns become 12 entries.
        if (CollectionUtils.isEmpty(scoCashOrderList)) {
            int count = getCashesCountByDevice(cashes.size(), deviceType.getColumnsCount());
            while (cashes.size() < count) {
                cashes.add(ScoCash.builder()
                        .id(UUID.randomUUID().toString())
                        .showCash(false)
                        .build());
            }
            return cashes;
        }

        List<ScoCash> result = Lists.newArrayList();

        Map<String, Integer> cashIndexMap = scoCashOrderList.stream()
                .collect(Collectors.toMap(ScoCashOrder::getCashId, ScoCashOrder::getCashIndex));

        List<ScoCash> newCashList = cashes.stream()
                .filter(cash -> !cashIndexMap.containsKey(cash.getId()))
                .collect(Collectors.toList());

        int newCountCash = cashIndexMap.size() + newCashList.size();

        // Counting the highest saved index keeps every saved slot inside the grid. For example,
        // saved indexes 0, 1 and 7 plus 2 unplaced cashes on 4 columns give max(5, 8) = 8, which
        // rounds up to 12 slots.
        int maxIndex = cashIndexMap.values().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
        int minSchemaCashesCount = Math.max(newCountCash, maxIndex);

        int cashesCount = getCashesCountByDevice(minSchemaCashesCount, deviceType.getColumnsCount());

        // When two cashes were saved at the same index, only one survives the inversion; the
        // others are collected below and moved to free slots.
        Map<Integer, String> cashIndexInvertedMap = MapUtils.invertMap(cashIndexMap);

        List<String> duplicateScoCashIdsByIndex = scoCashOrderList.stream()
                .filter(cashOrder -> !cashIndexInvertedMap.containsValue(cashOrder.getCashId())
                        && cashIndexMap.containsValue(cashOrder.getCashIndex()))
                .map(ScoCashOrder::getCashId)
                .collect(Collectors.toList());

        for (int i = 0; i < cashesCount; i++) {
            ScoCash cash;
            String cashId = cashIndexInvertedMap.get(i);
            // A slot with a saved cash shows that cash only if it is still active and has an IP;
            // otherwise a hidden placeholder keeps the slot.
            if (StringUtils.isNotEmpty(cashId)) {
                cash = cashes.stream()
                        .filter(c -> Objects.equals(c.getId(), cashId) && StringUtils.isNotEmpty(c.getIp()))
                        .findFirst()
                        .orElse(ScoCash.builder().id(UUID.randomUUID().toString()).showCash(false).build());
            } else if (CollectionUtils.isNotEmpty(newCashList)) {
                // Free slots take unplaced cashes first and then displaced ones, and each such
                // placement is saved at once under the slot index.
                cash = newCashList.removeFirst();
                saveCashOrder(ScoCashOrder.builder()
                        .pk(ScoCashOrderPK.builder().cashId(cash.getId()).deviceType(deviceType.toString()).userName(userName).build())
                        .shopId(shopId)
                        .cashIndex(i)
                        .build());
            } else if (CollectionUtils.isNotEmpty(duplicateScoCashIdsByIndex)) {
                String duplicateCashId = duplicateScoCashIdsByIndex.removeFirst();
                cash = cashes.stream()
                        .filter(c -> Objects.equals(c.getId(), duplicateCashId))
                        .findFirst()
                        .orElse(ScoCash.builder().id(UUID.randomUUID().toString()).showCash(false).build());
                saveCashOrder(ScoCashOrder.builder()
                        .pk(ScoCashOrderPK.builder().cashId(duplicateCashId).deviceType(deviceType.toString()).userName(userName).build())
                        .shopId(shopId)
                        .cashIndex(i)
                        .build());
            } else {
                cash = ScoCash.builder().id(UUID.randomUUID().toString()).showCash(false).build();
            }
            result.add(cash);
        }

        return result;
    }

    // At least three full rows, rounded up to a whole number of rows
    private static int getCashesCountByDevice(int actualCashesCount, int columnsCount) {
        int cashesCount = actualCashesCount;
        // Example: 13 cashes on 4 columns stay 13 after the first loop (already at least 12) and
        // become 16 after the second; 0 cashes become 12. columnsCount must be positive, since
        // zero makes the modulo throw.
        while (cashesCount < columnsCount * 3) {
            cashesCount++;
        }
        while (cashesCount % columnsCount != 0) {
            cashesCount++;
        }
        return cashesCount;
    }
}
