/*
 * Stand-in for the maker's licence library su.obvaza.licence, which is not available
 * from any reachable registry. Written from the callers in this project only. It holds
 * no key and accepts no licence: every verification ends with an error code.
 */
package su.obvaza.licence.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HexFormat;
import java.util.List;

import lombok.experimental.UtilityClass;

/**
 * Сведения о машине, из которых строится идентификатор сервера (HID).
 */
@UtilityClass
public class SystemInfoUtil {

    /** Интерфейсы контейнеров и виртуальных мостов появляются и исчезают, в HID их не берём. */
    private static final List<String> VIRTUAL_INTERFACE_PREFIXES = List.of("lo", "veth", "docker", "br-", "virbr");

    public static String getHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            String hostName = System.getenv("HOSTNAME");
            return hostName == null ? "unknown" : hostName;
        }
    }

    /**
     * MAC-адреса физических сетевых интерфейсов, отсортированные, вида aa:bb:cc:dd:ee:ff
     */
    public static List<String> getMacAddresses() {
        try {
            return NetworkInterface.networkInterfaces()
                    .filter(SystemInfoUtil::isPhysical)
                    .map(SystemInfoUtil::getMacAddress)
                    .filter(mac -> mac != null && !mac.equals("00:00:00:00:00:00"))
                    .distinct()
                    .sorted()
                    .toList();
        } catch (SocketException e) {
            return List.of();
        }
    }

    /**
     * Сведения о системе в читаемом виде (для журнала)
     */
    public static String getPrettySystemInformation() {
        List<String> macAddresses = getMacAddresses();
        return "Сведения о системе:"
                + "\n  Имя хоста: " + getHostName()
                + "\n  ОС: " + System.getProperty("os.name") + " " + System.getProperty("os.version")
                + " (" + System.getProperty("os.arch") + ")"
                + "\n  Процессоров: " + Runtime.getRuntime().availableProcessors()
                + "\n  MAC-адреса: " + (macAddresses.isEmpty() ? "не найдены" : String.join(", ", macAddresses));
    }

    private static boolean isPhysical(NetworkInterface networkInterface) {
        try {
            String name = networkInterface.getName();
            return !networkInterface.isLoopback() && !networkInterface.isVirtual()
                    && VIRTUAL_INTERFACE_PREFIXES.stream().noneMatch(name::startsWith);
        } catch (SocketException e) {
            return false;
        }
    }

    private static String getMacAddress(NetworkInterface networkInterface) {
        try {
            byte[] address = networkInterface.getHardwareAddress();
            return address == null || address.length != 6 ? null : HexFormat.ofDelimiter(":").formatHex(address);
        } catch (SocketException e) {
            return null;
        }
    }
}
