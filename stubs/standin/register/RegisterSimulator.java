/*
 * STAND-IN for a self-checkout register (SCO cash desk) - a device that cannot be had here.
 * It serves the register side of the "assistant.Assistant" gRPC service (src/main/java/assistant/
 * AssistantGrpc.java) that SCO Assistant connects to, one process per register, bound to the register's
 * own loopback address (127.0.0.2, 127.0.0.3 ... need no set-up on Linux).
 *
 *   java -cp <protoclasses+deps> standin.register.RegisterSimulator <ip> [port=3203] [SCO|POS]
 *
 * It keeps a real state (check, positions, verifications, help, error, colour, lock/offline) and computes
 * every answer and event from it. Whoever runs it plays the customer/register by typing on standard input;
 * each change goes out on the `events` stream (Event.body = Any.pack(message)) to every connected client,
 * only for the parts that actually changed. Every command and rpc is logged as one line on stdout.
 *
 * Commands (stdin; names with spaces in "double quotes"; quantities with a '.' are weighed, in thousandths):
 *   add <name> <price> [qty] [minAge] [#tag..]  customer scans an item (opens a check); minAge>verified -> AgeVerify
 *   customer <n> <qty>      customer changes quantity of position n at the register (0 = removes it):
 *                           UPDATE/REMOVE in Check.positions_changes + CustomerEditVerify WARNING
 *   age [years|max]         register asks for an age check (default: 18 or max minAge); "max": verified via MAX
 *   weight <TYPE> [n]       weight error (WeightErrorType; NONE = customer fixed it); marks position n/the last one
 *   visual [n]              position n (default last) needs visual verification
 *   disc                    the discount needs verification (Check.disc_verify)
 *   card <number> [name..]  customer presents a loyalty card ("Last First Middle")
 *   help | nohelp           customer calls for / no longer needs help
 *   error [text..] [loyalty]  register error (empty id) or, with trailing "loyalty", a message to the consultant
 *                           (gets an id for confirmErrorMessage); "error" alone clears it; either end resends PosStatus
 *   payerror [critical]     payment attempt failed (only in PAYMENT); counts up
 *   pay | close             check to PAYMENT (refused while verifications are pending) | close the check
 *   lock | unlock, offline | online, color <NONE|GREEN|YELLOW|RED|GREY>
 *   show | plain | ? | quit show state | forget the TLS config (back to plaintext) | list commands | exit
 * RPCs: status, info, events, the *Confirm rpcs, confirmAllVerifications (age, visual, disc, customer edit;
 *   not weight, which the program confirms separately), confirmErrorMessage(id), changeQuantity,
 *   stornoPosition, stornoAll (annuls the check), overrideSslConfig (root, private = key of `public`, public =
 *   register certificate; then restarts as TLS requiring a client certificate signed by root), clearSslConfig,
 *   cashList (empty). The TLS PEMs are kept in ${java.io.tmpdir}/regsim-ssl/<ip>_<port>/ (override with
 *   -Dregsim.dir=...) so a restarted simulator stays TLS, like a real register; "plain" or deleting it resets.
 */
package standin.register;

import assistant.AssistantGrpc;
import assistant.Assistantevents;
import assistant.Assistantevents.AgeVerify;
import assistant.Assistantevents.Check;
import assistant.Assistantevents.CustomerEditVerify;
import assistant.Assistantevents.DiscVerify;
import assistant.Assistantevents.Event;
import assistant.Assistantevents.EventsRequest;
import assistant.Assistantevents.Help;
import assistant.Assistantevents.PaymentError;
import assistant.Assistantevents.PosStatus;
import assistant.Assistantevents.StatusColor;
import assistant.Assistantevents.VisualVerify;
import assistant.Assistantevents.WeightError;
import assistant.Assistantmethods.*;
import assistant.Assistantmisc.ActionResult;
import assistant.Assistantmisc.Quantity;
import assistant.Assistantmisc.VerifyStatus;
import assistant.Assistantmisc.WeightErrorType;

import com.google.protobuf.Any;
import com.google.protobuf.Message;

import io.grpc.Context;
import io.grpc.Contexts;
import io.grpc.Grpc;
import io.grpc.Metadata;
import io.grpc.Server;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;
import io.grpc.ServerInterceptors;
import io.grpc.Status;
import io.grpc.netty.GrpcSslContexts;
import io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.ServerCallStreamObserver;
import io.grpc.stub.StreamObserver;
import io.netty.handler.ssl.ClientAuth;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

public final class RegisterSimulator {

    /** Weight errors caused by one item: they mark that position's weight_error. */
    private static final EnumSet<WeightErrorType> ITEM_WEIGHT_ERRORS = EnumSet.of(WeightErrorType.NOT_ADDED,
            WeightErrorType.REMOVED, WeightErrorType.WRONG_WEIGHT, WeightErrorType.REMOVED_HEFT);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");
    private static final Context.Key<String> PEER = Context.key("peer");
    private static final Metadata.Key<String> LOGIN = Metadata.Key.of("login", Metadata.ASCII_STRING_MARSHALLER);

    private static final class Pos {
        final int number, price, minAge;      // price in hundredths
        final String name;
        final boolean fractional;             // weighed: qty in thousandths
        final List<String> tags;
        int qty;
        boolean weightError, visual;

        Pos(int number, String name, int price, int qty, boolean fractional, int minAge, List<String> tags) {
            this.number = number; this.name = name; this.price = price; this.qty = qty;
            this.fractional = fractional; this.minAge = minAge; this.tags = tags;
        }

        int sum() { return fractional ? (int) ((price * (long) qty + 500) / 1000) : price * qty; }

        Quantity quantity() { return Quantity.newBuilder().setQuantity(qty).setFractional(fractional).build(); }
    }

    private final String ip;
    private final int port;
    private final InfoResponse.PosType posType;
    private final Path sslDir;
    private final Object switchLock = new Object();
    private volatile Server server;
    private SslContext tls;                   // null = plaintext
    private String tlsInfo = "";

    private final List<ServerCallStreamObserver<Event>> subscribers = new ArrayList<>();
    private final Map<Class<?>, Message> lastSent = new HashMap<>();
    private final List<String> sentNow = new ArrayList<>();
    private final List<Message> oneShots = new ArrayList<>();

    // the check
    private Check.Status checkStatus = Check.Status.CLOSED;
    private final List<Pos> positions = new ArrayList<>();
    private final LinkedHashMap<Integer, Check.PositionChanges> changes = new LinkedHashMap<>(); // pending REMOVE/UPDATE
    private final List<Integer> freshAdds = new ArrayList<>();   // ADDs shown once, in the next Check event
    private final List<Check.Card> cards = new ArrayList<>();
    private int checkNo, nextNumber = 1, verifiedAge, ageRequested, payErrors, savedWeights;
    private Check.AgeVerifyType ageVerifyType;
    private boolean discVerify, payCritical;
    private WeightErrorType weightType = WeightErrorType.NONE;
    // the register
    private boolean locked, offline, needHelp;
    private Assistantevents.Error error = Assistantevents.Error.getDefaultInstance();
    private int errorSeq;
    private StatusColor.Color color = StatusColor.Color.NONE;

    private RegisterSimulator(String ip, int port, InfoResponse.PosType posType) {
        this.ip = ip; this.port = port; this.posType = posType;
        this.sslDir = Path.of(System.getProperty("regsim.dir", System.getProperty("java.io.tmpdir") + "/regsim-ssl"),
                ip + "_" + port);
        for (Message m : snapshot()) lastSent.put(m.getClass(), m);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: RegisterSimulator <ip> [port=3203] [SCO|POS]");
            System.exit(2);
        }
        RegisterSimulator r = new RegisterSimulator(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 3203,
                args.length > 2 ? InfoResponse.PosType.valueOf(args[2].toUpperCase()) : InfoResponse.PosType.SCO);
        r.loadTls();
        r.startServer();
        r.log("register " + r.posType + " serving " + (r.tls == null ? "plaintext" : "TLS " + r.tlsInfo)
                + "; type ? for commands");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.equals("quit")) {
                r.log("cmd quit -> shutting down");
                r.server.shutdownNow();
                System.exit(0);
            }
            List<String> t = tokens(line);
            r.act("cmd " + line, n -> { r.command(t, n); return null; });
        }
        r.log("stdin closed; serving until killed");
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- typed commands

    private void command(List<String> t, StringBuilder n) {
        String c = t.getFirst();
        switch (c) {
            case "add" -> {
                need(t, 3, "add <name> <price> [qty] [minAge] [#tag..]");
                if (locked) throw bad("register is locked");
                if (checkStatus == Check.Status.PAYMENT) throw bad("check is in payment; close it first");
                List<String> args = t.stream().skip(1).filter(s -> !s.startsWith("#")).toList();
                List<String> tags = t.stream().filter(s -> s.startsWith("#")).map(s -> s.substring(1)).toList();
                int price = new BigDecimal(args.get(1).replace(',', '.')).movePointRight(2).intValueExact();
                String q = args.size() > 2 ? args.get(2).replace(',', '.') : "1";
                boolean fractional = q.contains(".");
                int qty = fractional ? new BigDecimal(q).movePointRight(3).intValueExact() : Integer.parseInt(q);
                int minAge = args.size() > 3 ? Integer.parseInt(args.get(3)) : 0;
                if (price < 0 || qty <= 0 || minAge < 0) throw bad("price, qty and minAge must be positive");
                if (checkStatus == Check.Status.CLOSED) newCheck();
                Pos p = new Pos(nextNumber++, args.get(0), price, qty, fractional, minAge, tags);
                positions.add(p);
                freshAdds.add(p.number);
                n.append("check ").append(checkNo).append(" position ").append(describe(p))
                        .append(", total ").append(money(total()));
            }
            case "customer" -> {
                need(t, 3, "customer <n> <qty>   (0 removes the position)");
                requireForming();
                Pos p = find(Integer.parseInt(t.get(1)));
                if (p == null) throw bad("no position " + t.get(1));
                BigDecimal v = new BigDecimal(t.get(2).replace(',', '.'));
                int q = p.fractional ? v.movePointRight(3).intValueExact() : v.intValueExact();
                if (q < 0) throw bad("negative quantity");
                Check.PositionChanges prev = changes.get(p.number);
                boolean wasUpdated = prev != null && prev.getDiff() == Check.DiffType.UPDATE;
                int origQty = wasUpdated ? prev.getQuantity().getQuantity() : p.qty;
                int origSum = wasUpdated ? prev.getSum() : p.sum();
                if (q == 0) {
                    positions.remove(p);
                    freshAdds.remove((Integer) p.number);
                    changes.put(p.number, change(p, Check.DiffType.REMOVE, p.quantity(), p.sum()));
                    n.append("customer removed position ").append(describe(p));
                } else {
                    p.qty = q;
                    if (q == origQty) changes.remove(p.number);
                    else changes.put(p.number, change(p, Check.DiffType.UPDATE,
                            Quantity.newBuilder().setQuantity(origQty).setFractional(p.fractional).build(), origSum));
                    n.append("customer set position ").append(describe(p));
                }
            }
            case "age" -> {
                requireOpen();
                if (t.size() > 1 && t.get(1).equals("max")) {
                    verifiedAge = Math.max(Math.max(ageRequired(), 18), verifiedAge);
                    ageVerifyType = Check.AgeVerifyType.MAX_MESSENGER;
                    n.append("customer verified age via MAX messenger: ").append(verifiedAge).append('+');
                } else {
                    ageRequested = t.size() > 1 ? Integer.parseInt(t.get(1)) : Math.max(18, ageRequired());
                    n.append("age check requested: ").append(ageRequested).append('+')
                            .append(ageRequested <= verifiedAge ? " (already verified " + verifiedAge + "+)" : "");
                }
            }
            case "weight" -> {
                need(t, 2, "weight <" + names(WeightErrorType.class) + "> [n]");
                WeightErrorType type = parseEnum(WeightErrorType.class, t.get(1));
                Pos p = t.size() > 2 ? find(Integer.parseInt(t.get(2)))
                        : ITEM_WEIGHT_ERRORS.contains(type) && !positions.isEmpty() ? positions.getLast() : null;
                if (t.size() > 2 && p == null) throw bad("no position " + t.get(2));
                positions.forEach(x -> x.weightError = false);
                weightType = type;
                if (p != null && type != WeightErrorType.NONE) p.weightError = true;
                n.append(type == WeightErrorType.NONE ? "weight error gone" : "weight error " + type
                        + (p != null && type != WeightErrorType.NONE ? " on position " + p.number : ""));
            }
            case "visual" -> {
                requireOpen();
                Pos p = t.size() > 1 ? find(Integer.parseInt(t.get(1))) : positions.isEmpty() ? null : positions.getLast();
                if (p == null) throw bad("no such position");
                p.visual = true;
                n.append("position ").append(p.number).append(" needs visual verification");
            }
            case "disc" -> {
                requireOpen();
                discVerify = true;
                n.append("discount needs verification");
            }
            case "card" -> {
                need(t, 2, "card <number> [Last First Middle]");
                requireOpen();
                Check.Card.Builder card = Check.Card.newBuilder().setNumber(t.get(1));
                if (t.size() > 2) card.setClient(Check.Card.Client.newBuilder()
                        .setName(String.join(" ", t.subList(2, t.size()))));
                cards.add(card.build());
                n.append("card ").append(t.get(1)).append(" added");
            }
            case "help", "nohelp" -> {
                needHelp = c.equals("help");
                n.append(needHelp ? "customer asks for help" : "no help needed");
            }
            case "error" -> {
                boolean loyalty = t.size() > 1 && t.getLast().equals("loyalty");
                String text = String.join(" ", t.subList(1, t.size() - (loyalty ? 1 : 0)));
                if (text.isEmpty()) {
                    error = error.toBuilder().setText("").build();
                    n.append("error cleared");
                    oneShots.add(posStatus());
                } else {
                    error = Assistantevents.Error.newBuilder().setText(text)
                            .setSource(loyalty ? Assistantevents.Error.Source.LOYALTY : Assistantevents.Error.Source.UNDEFINED)
                            .setId(loyalty ? "msg-" + (++errorSeq) : "").build();
                    n.append(loyalty ? "message to consultant id=" + error.getId() : "register error").append(": ").append(text);
                }
            }
            case "payerror" -> {
                if (checkStatus != Check.Status.PAYMENT) throw bad("no payment in progress (use pay)");
                payErrors++;
                payCritical = t.size() > 1 && t.get(1).equals("critical");
                oneShots.add(paymentError());
                n.append(payCritical ? "critical " : "").append("payment error #").append(payErrors);
            }
            case "pay" -> {
                requireForming();
                if (positions.isEmpty()) throw bad("check is empty");
                String pending = pendingVerifications();
                if (!pending.isEmpty()) throw bad("payment blocked, waiting for staff: " + pending);
                checkStatus = Check.Status.PAYMENT;
                payErrors = 0;
                payCritical = false;
                n.append("check ").append(checkNo).append(" in payment, total ").append(money(total()));
            }
            case "close" -> {
                requireOpen();
                closeCheck(false);
                n.append("check ").append(checkNo).append(" closed, total ").append(money(total()));
            }
            case "lock", "unlock" -> { locked = c.equals("lock"); n.append(c).append("ed"); }
            case "offline", "online" -> { offline = c.equals("offline"); n.append("register ").append(c); }
            case "color" -> {
                need(t, 2, "color <" + names(StatusColor.Color.class) + ">");
                color = parseEnum(StatusColor.Color.class, t.get(1));
                n.append("status colour ").append(color);
            }
            case "show" -> n.append("state:\n").append(show());
            case "plain" -> {
                if (tls == null) throw bad("already plaintext");
                dropTls(n);
            }
            case "?" -> n.append("commands:\n").append(usage());
            default -> throw bad("unknown command " + c + " (? lists them)");
        }
    }

    private void newCheck() {
        checkNo++;
        positions.clear(); changes.clear(); freshAdds.clear(); cards.clear();
        nextNumber = 1; verifiedAge = 0; ageRequested = 0; ageVerifyType = null;
        discVerify = false; weightType = WeightErrorType.NONE; payErrors = 0; payCritical = false;
        checkStatus = Check.Status.FORMING;
    }

    private void closeCheck(boolean annul) {
        checkStatus = Check.Status.CLOSED;
        if (annul) positions.clear();
        positions.forEach(p -> { p.weightError = false; p.visual = false; });
        changes.clear(); freshAdds.clear();
        discVerify = false; ageRequested = 0; weightType = WeightErrorType.NONE; needHelp = false;
        payErrors = 0; payCritical = false;
    }

    // ---------------------------------------------------------------- derived state (messages)

    private boolean open() { return checkStatus != Check.Status.CLOSED; }

    private int total() { return positions.stream().mapToInt(Pos::sum).sum(); }

    private int ageRequired() {
        return !open() ? 0 : Math.max(ageRequested, positions.stream().mapToInt(p -> p.minAge).max().orElse(0));
    }

    private boolean customerEdited() {
        return changes.values().stream().anyMatch(ch -> ch.getDiff() != Check.DiffType.ADD);
    }

    private String pendingVerifications() {
        List<String> l = new ArrayList<>();
        if (ageRequired() > verifiedAge) l.add("age " + ageRequired() + "+");
        if (weightType != WeightErrorType.NONE || positions.stream().anyMatch(p -> p.weightError)) l.add("weight " + weightType);
        if (positions.stream().anyMatch(p -> p.visual)) l.add("visual");
        if (discVerify) l.add("discount");
        if (customerEdited()) l.add("customer edit");
        return String.join(", ", l);
    }

    private static VerifyStatus warnIf(boolean b) { return b ? VerifyStatus.WARNING : VerifyStatus.OK; }

    private PosStatus posStatus() {
        return PosStatus.newBuilder().setStatus(offline ? PosStatus.Status.OFFLINE : locked ? PosStatus.Status.LOCKED
                : open() ? PosStatus.Status.PURCHASE : PosStatus.Status.IDLE).build();
    }

    private Check check(boolean withFreshAdds) {
        Check.Builder b = Check.newBuilder().setStatus(checkStatus).setVerifiedAge(verifiedAge)
                .setDiscVerify(discVerify).addAllCards(cards);
        if (ageVerifyType != null) b.setAgeVerifyType(ageVerifyType);
        for (Pos p : positions) {
            b.addPositions(Check.Position.newBuilder().setNumber(p.number).setName(p.name).setQuantity(p.quantity())
                    .setPrice(p.price).setSum(p.sum()).setWeightError(p.weightError).setMinAge(p.minAge)
                    .setVisualVerify(p.visual).addAllTags(p.tags));
        }
        if (withFreshAdds) {
            for (Pos p : positions) {
                if (freshAdds.contains(p.number) && !changes.containsKey(p.number)) {
                    b.addPositionsChanges(change(p, Check.DiffType.ADD, p.quantity(), p.sum()));
                }
            }
        }
        return b.addAllPositionsChanges(changes.values()).build();
    }

    private AgeVerify ageVerify() {
        int req = ageRequired();
        return req > verifiedAge ? AgeVerify.newBuilder().setStatus(VerifyStatus.WARNING).setAge(req).build()
                : AgeVerify.newBuilder().setStatus(VerifyStatus.OK).setAge(verifiedAge).build();
    }

    private PaymentError paymentError() {
        return PaymentError.newBuilder().setCritical(payCritical).setCount(payErrors).build();
    }

    /** Everything streamed as state, in emission order; Check is the stable form (no transient ADDs). */
    private List<Message> snapshot() {
        return List.of(posStatus(), check(false), ageVerify(),
                WeightError.newBuilder().setType(weightType).build(),
                VisualVerify.newBuilder().setStatus(warnIf(positions.stream().anyMatch(p -> p.visual))).build(),
                DiscVerify.newBuilder().setStatus(warnIf(discVerify)).build(),
                CustomerEditVerify.newBuilder().setStatus(warnIf(customerEdited())).build(),
                Help.newBuilder().setNeedHelp(needHelp).build(), error,
                StatusColor.newBuilder().setColor(color).build());
    }

    private StatusResponse statusResponse() {
        List<Message> s = snapshot();
        return StatusResponse.newBuilder().setPosStatus((PosStatus) s.get(0)).setCheck((Check) s.get(1))
                .setAgeVerify((AgeVerify) s.get(2)).setWeightError((WeightError) s.get(3))
                .setVisualVerify((VisualVerify) s.get(4)).setError(error).setHelp((Help) s.get(7))
                .setStatusColor((StatusColor) s.get(9)).setPaymentError(paymentError()).build();
    }

    /** Sends what changed since the last publish (plus one-shot events) to every subscriber. */
    private void publish() {
        boolean adds = !freshAdds.isEmpty();
        for (Message m : snapshot()) {
            if (!m.equals(lastSent.put(m.getClass(), m)) || (adds && m instanceof Check)) {
                emit(m instanceof Check ? check(true) : m);
            }
        }
        freshAdds.clear();
        oneShots.forEach(this::emit);
        oneShots.clear();
    }

    private void emit(Message m) {
        sentNow.add(m.getDescriptorForType().getName());
        Event ev = Event.newBuilder().setBody(Any.pack(m)).build();
        for (ServerCallStreamObserver<Event> s : new ArrayList<>(subscribers)) {
            try {
                if (s.isCancelled()) subscribers.remove(s);
                else s.onNext(ev);
            } catch (RuntimeException e) {
                subscribers.remove(s);
            }
        }
    }

    // ---------------------------------------------------------------- action wrapper + log

    /** Runs one command/rpc under the state lock, publishes the changes and logs one line. */
    private synchronized <T> T act(String what, Function<StringBuilder, T> body) {
        sentNow.clear();
        StringBuilder n = new StringBuilder();
        T r = null;
        try {
            r = body.apply(n);
        } catch (RuntimeException e) {
            n.append("error: ").append(e instanceof IllegalArgumentException && e.getMessage() != null
                    ? e.getMessage() : e.toString());
            if (what.startsWith("rpc")) throw e;
        } finally {
            publish();
            log(what + " -> " + n + (sentNow.isEmpty() ? "" : "  [events: " + String.join(", ", sentNow) + "]"));
        }
        return r;
    }

    private synchronized void log(String s) {
        System.out.println(LocalTime.now().format(TIME) + " [" + ip + ":" + port + "] " + s);
        System.out.flush();
    }

    private static String rpc(String name, String args) {
        String peer = PEER.get();
        return "rpc " + name + "(" + args + ")" + (peer == null ? "" : " from " + peer);
    }

    // ---------------------------------------------------------------- helpers

    private Pos find(int number) {
        return positions.stream().filter(p -> p.number == number).findFirst().orElse(null);
    }

    private void requireOpen() { if (!open()) throw bad("no open check"); }

    private void requireForming() { if (checkStatus != Check.Status.FORMING) throw bad("check is not being formed (" + checkStatus + ")"); }

    private static Check.PositionChanges change(Pos p, Check.DiffType d, Quantity q, int sum) {
        return Check.PositionChanges.newBuilder().setNumber(p.number).setDiff(d).setName(p.name).setQuantity(q).setSum(sum).build();
    }

    private static IllegalArgumentException bad(String s) { return new IllegalArgumentException(s); }

    private static void need(List<String> t, int n, String usage) { if (t.size() < n) throw bad("usage: " + usage); }

    private static <E extends Enum<E>> E parseEnum(Class<E> c, String s) {
        try {
            return Enum.valueOf(c, s.toUpperCase());
        } catch (IllegalArgumentException e) {
            throw bad(s + " is not one of " + names(c));
        }
    }

    private static <E extends Enum<E>> String names(Class<E> c) {
        return EnumSet.allOf(c).stream().map(Enum::name).filter(s -> !s.equals("UNRECOGNIZED")).collect(Collectors.joining("|"));
    }

    private static String money(int hundredths) {
        return (hundredths < 0 ? "-" : "") + Math.abs(hundredths) / 100 + "." + String.format("%02d", Math.abs(hundredths) % 100);
    }

    private static String qty(Quantity q) {
        return q.getFractional() ? String.format("%d.%03d kg", q.getQuantity() / 1000, Math.abs(q.getQuantity() % 1000))
                : q.getQuantity() + " pcs";
    }

    private static String describe(Pos p) {
        return p.number + " \"" + p.name + "\" " + money(p.price) + " x " + qty(p.quantity()) + " = " + money(p.sum())
                + (p.minAge > 0 ? " " + p.minAge + "+" : "") + (p.tags.isEmpty() ? "" : " #" + String.join(" #", p.tags));
    }

    private static List<String> tokens(String line) {
        List<String> t = new ArrayList<>();
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
        while (m.find()) t.add(m.group(1) != null ? m.group(1) : m.group(2));
        return t;
    }

    private String show() {
        StringBuilder s = new StringBuilder();
        s.append("  ").append(posType).append(' ').append(posStatus().getStatus()).append(tls == null ? ", plaintext" : ", TLS " + tlsInfo)
                .append(", ").append(subscribers.size()).append(" event subscriber(s), colour ").append(color)
                .append(needHelp ? ", HELP" : "").append(error.getText().isEmpty() ? "" : ", error \"" + error.getText() + "\" id=" + error.getId())
                .append('\n');
        s.append("  check ").append(checkNo).append(' ').append(checkStatus).append(", total ").append(money(total()))
                .append(", verified age ").append(verifiedAge).append(ageVerifyType == null ? "" : " (" + ageVerifyType + ")")
                .append(", weight ").append(weightType).append(discVerify ? ", disc to verify" : "")
                .append(checkStatus == Check.Status.PAYMENT ? ", payment errors " + payErrors + (payCritical ? " critical" : "") : "")
                .append(savedWeights > 0 ? ", weights saved " + savedWeights : "").append('\n');
        for (Pos p : positions) {
            s.append("    ").append(describe(p)).append(p.weightError ? " WEIGHT" : "").append(p.visual ? " VISUAL" : "").append('\n');
        }
        for (Check.PositionChanges ch : changes.values()) {
            s.append("    change ").append(ch.getDiff()).append(' ').append(ch.getNumber()).append(" \"").append(ch.getName())
                    .append("\" was ").append(qty(ch.getQuantity())).append(" = ").append(money(ch.getSum())).append('\n');
        }
        for (Check.Card c : cards) s.append("    card ").append(c.getNumber()).append(' ').append(c.getClient().getName()).append('\n');
        String pending = pendingVerifications();
        return s.append("  pending: ").append(pending.isEmpty() ? "nothing" : pending).toString();
    }

    private static String usage() {
        return String.join("\n",
                "  add <name> <price> [qty] [minAge] [#tag..]   customer scans an item (qty with '.' = weighed)",
                "  customer <n> <qty>       customer changes quantity of position n (0 removes it)",
                "  age [years|max]          age check requested | verified via MAX messenger",
                "  weight <TYPE> [n]        weight error (NONE clears): " + names(WeightErrorType.class),
                "  visual [n] | disc | card <number> [Last First Middle]",
                "  help | nohelp | error [text..] [loyalty] | payerror [critical]",
                "  pay | close | lock | unlock | offline | online | color <" + names(StatusColor.Color.class) + ">",
                "  show | plain (forget TLS config) | quit");
    }

    // ---------------------------------------------------------------- transport (plaintext / TLS)

    private void startServer() throws IOException, InterruptedException {
        for (int attempt = 0; ; attempt++) {
            NettyServerBuilder b = NettyServerBuilder.forAddress(new InetSocketAddress(ip, port))
                    .addService(ServerInterceptors.intercept(new Service(), new PeerInterceptor()));
            SslContext ctx;
            synchronized (this) { ctx = tls; }
            if (ctx != null) b.sslContext(ctx);
            try {
                server = b.build().start();
                return;
            } catch (IOException e) {
                if (attempt >= 150) throw e;
                Thread.sleep(20);
            }
        }
    }

    /** Ends the event streams, stops the Netty server and starts it again with the current transport. */
    private void restart(String why) {
        synchronized (switchLock) {
            try {
                Thread.sleep(50);                      // let the unary answer leave first
                Server old = server;
                synchronized (this) {
                    for (ServerCallStreamObserver<Event> s : subscribers) {
                        try { s.onError(Status.UNAVAILABLE.withDescription(why).asRuntimeException()); } catch (RuntimeException ignored) { }
                    }
                    subscribers.clear();
                }
                old.shutdown();                        // closes the listener at once; calls in flight may finish
                startServer();                         // rebinds as soon as the port is free
                if (!old.awaitTermination(2, TimeUnit.SECONDS)) old.shutdownNow();
                log("server restarted: " + why + " -> now " + (tls == null ? "plaintext" : "TLS, client certificate required"));
            } catch (Exception e) {
                log("server restart FAILED: " + e);
            }
        }
    }

    /** Parses and checks root/private/public PEMs; returns the server SslContext (client auth REQUIRE). */
    private static SslContext buildTls(byte[] root, byte[] key, byte[] cert, StringBuilder info) throws Exception {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        X509Certificate rootCert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(root));
        X509Certificate own = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert));
        Matcher m = Pattern.compile("-----BEGIN ([A-Z ]*)PRIVATE KEY-----([^-]+)-----END")
                .matcher(new String(key, StandardCharsets.US_ASCII));
        if (!m.find()) throw bad("private: no PEM private key");
        String alg = own.getPublicKey().getAlgorithm();
        PrivateKey pk = KeyFactory.getInstance(alg).generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(m.group(2))));
        try {
            own.verify(rootCert.getPublicKey());
        } catch (Exception e) {
            throw bad("public certificate is not signed by root: " + e.getMessage());
        }
        String sigAlg = switch (alg) { case "RSA" -> "SHA256withRSA"; case "EC" -> "SHA256withECDSA"; default -> alg; };
        Signature sig = Signature.getInstance(sigAlg);
        sig.initSign(pk);
        sig.update(cert);
        byte[] s = sig.sign();
        sig.initVerify(own.getPublicKey());
        sig.update(cert);
        if (!sig.verify(s)) throw bad("private key does not belong to the public certificate");
        own.checkValidity();
        info.append(own.getSubjectX500Principal().getName()).append(" SAN ").append(own.getSubjectAlternativeNames())
                .append(" issued by ").append(rootCert.getSubjectX500Principal().getName());
        return GrpcSslContexts.configure(SslContextBuilder.forServer(pk, own).trustManager(rootCert)
                .clientAuth(ClientAuth.REQUIRE)).build();
    }

    private void loadTls() {
        try {
            if (!Files.exists(sslDir.resolve("public.pem"))) return;
            StringBuilder info = new StringBuilder();
            tls = buildTls(Files.readAllBytes(sslDir.resolve("root.pem")), Files.readAllBytes(sslDir.resolve("private.pem")),
                    Files.readAllBytes(sslDir.resolve("public.pem")), info);
            tlsInfo = info.toString();
            log("TLS config loaded from " + sslDir);
        } catch (Exception e) {
            log("ignoring stored TLS config in " + sslDir + ": " + e);
        }
    }

    private void dropTls(StringBuilder n) {
        tls = null;
        tlsInfo = "";
        try {
            for (String f : List.of("root.pem", "private.pem", "public.pem")) Files.deleteIfExists(sslDir.resolve(f));
        } catch (IOException e) {
            n.append("(could not delete ").append(sslDir).append(": ").append(e).append(") ");
        }
        n.append("TLS config dropped; restarting plaintext");
        Thread.ofPlatform().start(() -> restart("TLS config cleared"));
    }

    private static final class PeerInterceptor implements ServerInterceptor {
        @Override
        public <Q, R> ServerCall.Listener<Q> interceptCall(ServerCall<Q, R> call, Metadata h, ServerCallHandler<Q, R> next) {
            String p = String.valueOf(call.getAttributes().get(Grpc.TRANSPORT_ATTR_REMOTE_ADDR)).replaceFirst("^/", "");
            SSLSession ssl = call.getAttributes().get(Grpc.TRANSPORT_ATTR_SSL_SESSION);
            if (ssl != null) {
                try {
                    p += " tls(" + ssl.getPeerPrincipal().getName() + ")";
                } catch (SSLPeerUnverifiedException e) {
                    p += " tls(no client cert)";
                }
            }
            if (h.get(LOGIN) != null) p += " login=" + h.get(LOGIN);
            return Contexts.interceptCall(Context.current().withValue(PEER, p), call, h, next);
        }
    }

    // ---------------------------------------------------------------- the gRPC service

    private final class Service extends AssistantGrpc.AssistantImplBase {

        private <T> void reply(StreamObserver<T> o, Supplier<T> s) {
            T r;
            try {
                r = s.get();
            } catch (RuntimeException e) {
                o.onError(Status.INTERNAL.withDescription(e.toString()).asRuntimeException());
                return;
            }
            o.onNext(r);
            o.onCompleted();
        }

        private ActionResult result(String error, StringBuilder n, String ok) {
            n.append(error == null ? "SUCCESS: " + ok : "ERROR: " + error);
            return ActionResult.newBuilder().setStatus(error == null ? ActionResult.Status.SUCCESS : ActionResult.Status.ERROR).build();
        }

        @Override
        public void events(EventsRequest rq, StreamObserver<Event> o) {
            ServerCallStreamObserver<Event> so = (ServerCallStreamObserver<Event>) o;
            String peer = PEER.get();
            so.setOnCancelHandler(() -> act("events stream closed by " + peer,
                    n -> { subscribers.remove(so); return n.append(subscribers.size()).append(" subscriber(s) left"); }));
            act(rpc("events", ""), n -> { subscribers.add(so); return n.append("subscribed, ").append(subscribers.size()).append(" subscriber(s)"); });
        }

        @Override
        public void status(StatusRequest rq, StreamObserver<StatusResponse> o) {
            reply(o, () -> act(rpc("status", ""), n -> {
                StatusResponse r = statusResponse();
                n.append(r.getPosStatus().getStatus()).append(", check ").append(checkStatus).append(" ")
                        .append(positions.size()).append(" position(s) ").append(money(total()));
                String pending = pendingVerifications();
                if (!pending.isEmpty()) n.append(", pending: ").append(pending);
                return r;
            }));
        }

        @Override
        public void info(InfoRequest rq, StreamObserver<InfoResponse> o) {
            reply(o, () -> act(rpc("info", ""), n -> {
                n.append(posType);
                return InfoResponse.newBuilder().setPosType(posType).build();
            }));
        }

        @Override
        public void ageVerifyConfirm(AgeVerifyConfirmRequest rq, StreamObserver<AgeVerifyConfirmResponse> o) {
            reply(o, () -> act(rpc("ageVerifyConfirm", ""), n -> {
                confirmAge(n);
                return AgeVerifyConfirmResponse.getDefaultInstance();
            }));
        }

        @Override
        public void weightErrorConfirm(WeightErrorConfirmRequest rq, StreamObserver<WeightErrorConfirmResponse> o) {
            reply(o, () -> act(rpc("weightErrorConfirm", "save=" + rq.getSave()), n -> {
                if (weightType == WeightErrorType.NONE && positions.stream().noneMatch(p -> p.weightError)) {
                    n.append("no weight error to confirm");
                } else {
                    n.append("weight error ").append(weightType).append(" confirmed");
                    weightType = WeightErrorType.NONE;
                    positions.forEach(p -> p.weightError = false);
                    if (rq.getSave()) {
                        savedWeights++;
                        n.append(", weight saved as accepted");
                    }
                }
                return WeightErrorConfirmResponse.getDefaultInstance();
            }));
        }

        @Override
        public void visualVerifyConfirm(VisualVerifyConfirmRequest rq, StreamObserver<VisualVerifyConfirmResponse> o) {
            reply(o, () -> act(rpc("visualVerifyConfirm", ""), n -> {
                confirmVisual(n);
                return VisualVerifyConfirmResponse.getDefaultInstance();
            }));
        }

        @Override
        public void discVerifyConfirm(DiscVerifyConfirmRequest rq, StreamObserver<DiscVerifyConfirmResponse> o) {
            reply(o, () -> act(rpc("discVerifyConfirm", ""), n -> {
                confirmDisc(n);
                return DiscVerifyConfirmResponse.getDefaultInstance();
            }));
        }

        @Override
        public void customerEditVerifyConfirm(CustomerEditVerifyConfirmRequest rq, StreamObserver<CustomerEditVerifyConfirmResponse> o) {
            reply(o, () -> act(rpc("customerEditVerifyConfirm", ""), n -> {
                confirmCustomerEdit(n);
                return CustomerEditVerifyConfirmResponse.getDefaultInstance();
            }));
        }

        @Override
        public void confirmAllVerifications(ConfirmAllVerificationsRequest rq, StreamObserver<ConfirmAllVerificationsResponse> o) {
            reply(o, () -> act(rpc("confirmAllVerifications", ""), n -> {
                confirmAge(n.append("age: "));
                confirmVisual(n.append("; visual: "));
                confirmDisc(n.append("; disc: "));
                confirmCustomerEdit(n.append("; customer edit: "));
                return ConfirmAllVerificationsResponse.getDefaultInstance();
            }));
        }

        @Override
        public void confirmErrorMessage(ConfirmErrorMessageRequest rq, StreamObserver<ConfirmErrorMessageResponse> o) {
            reply(o, () -> act(rpc("confirmErrorMessage", "id=" + rq.getId()), n -> {
                if (!rq.getId().isEmpty() && rq.getId().equals(error.getId()) && !error.getText().isEmpty()) {
                    n.append("message \"").append(error.getText()).append("\" confirmed");
                    error = error.toBuilder().setText("").build();
                    oneShots.add(posStatus());
                } else {
                    n.append("no unconfirmed message with id \"").append(rq.getId()).append("\", nothing cleared");
                }
                return ConfirmErrorMessageResponse.getDefaultInstance();
            }));
        }

        @Override
        public void changeQuantity(ChangeQuantityRequest rq, StreamObserver<ChangeQuantityResponse> o) {
            reply(o, () -> act(rpc("changeQuantity", "position=" + rq.getPosition() + ", " + qty(rq.getQuantity())), n -> {
                Pos p = find(rq.getPosition());
                Quantity q = rq.getQuantity();
                String err = checkStatus != Check.Status.FORMING ? "check is not being formed (" + checkStatus + ")"
                        : p == null ? "no position " + rq.getPosition()
                        : !rq.hasQuantity() || q.getQuantity() <= 0 ? "quantity must be positive"
                        : q.getFractional() != p.fractional ? (p.fractional ? "weighed item needs a fractional quantity"
                        : "piece item needs a whole quantity") : null;
                String was = p == null ? "" : qty(p.quantity());
                if (err == null) {
                    p.qty = q.getQuantity();
                    changes.remove(p.number);
                }
                return ChangeQuantityResponse.newBuilder().setResult(result(err, n, p == null ? ""
                        : "position " + p.number + " " + was + " -> " + qty(p.quantity()) + ", sum " + money(p.sum()))).build();
            }));
        }

        @Override
        public void stornoPosition(StornoPositionRequest rq, StreamObserver<StornoPositionResponse> o) {
            reply(o, () -> act(rpc("stornoPosition", "position=" + rq.getPosition()), n -> {
                Pos p = find(rq.getPosition());
                String err = checkStatus != Check.Status.FORMING ? "check is not being formed (" + checkStatus + ")"
                        : p == null ? "no position " + rq.getPosition() : null;
                if (err == null) {
                    positions.remove(p);
                    changes.remove(p.number);
                    freshAdds.remove((Integer) p.number);
                }
                return StornoPositionResponse.newBuilder().setResult(result(err, n,
                        p == null ? "" : "position " + describe(p) + " cancelled, total " + money(total()))).build();
            }));
        }

        @Override
        public void stornoAll(StornoAllRequest rq, StreamObserver<StornoAllResponse> o) {
            reply(o, () -> act(rpc("stornoAll", ""), n -> {
                String err = open() ? null : "no open check";
                if (err == null) closeCheck(true);
                return StornoAllResponse.newBuilder().setResult(result(err, n, "check " + checkNo + " annulled")).build();
            }));
        }

        @Override
        public void overrideSslConfig(OverrideSslConfigRequest rq, StreamObserver<OverrideSslConfigResponse> o) {
            String what = rpc("overrideSslConfig", "root " + rq.getRoot().size() + " B, private " + rq.getPrivate().size()
                    + " B, public " + rq.getPublic().size() + " B");
            StringBuilder info = new StringBuilder();
            SslContext ctx;
            try {
                ctx = buildTls(rq.getRoot().toByteArray(), rq.getPrivate().toByteArray(), rq.getPublic().toByteArray(), info);
            } catch (Exception e) {
                log(what + " -> rejected: " + e.getMessage());
                o.onError(Status.INVALID_ARGUMENT.withDescription(String.valueOf(e.getMessage())).asRuntimeException());
                return;
            }
            act(what, n -> {
                tls = ctx;
                tlsInfo = info.toString();
                try {
                    Files.createDirectories(sslDir);
                    Files.write(sslDir.resolve("root.pem"), rq.getRoot().toByteArray());
                    Files.write(sslDir.resolve("private.pem"), rq.getPrivate().toByteArray());
                    try {
                        Files.setPosixFilePermissions(sslDir.resolve("private.pem"), PosixFilePermissions.fromString("rw-------"));
                    } catch (UnsupportedOperationException ignored) { }
                    Files.write(sslDir.resolve("public.pem"), rq.getPublic().toByteArray());
                } catch (IOException e) {
                    n.append("(not stored: ").append(e).append(") ");
                }
                return n.append("accepted ").append(tlsInfo).append("; restarting with TLS");
            });
            o.onNext(OverrideSslConfigResponse.getDefaultInstance());
            o.onCompleted();
            Thread.ofPlatform().start(() -> restart("TLS config installed"));
        }

        @Override
        public void clearSslConfig(ClearSslConfigRequest rq, StreamObserver<ClearSslConfigResponse> o) {
            boolean wasTls = Boolean.TRUE.equals(act(rpc("clearSslConfig", ""), n -> {
                if (tls == null) {
                    n.append("already plaintext");
                    return false;
                }
                tls = null;
                tlsInfo = "";
                try {
                    for (String f : List.of("root.pem", "private.pem", "public.pem")) Files.deleteIfExists(sslDir.resolve(f));
                } catch (IOException e) {
                    n.append("(could not delete ").append(sslDir).append(") ");
                }
                n.append("TLS config cleared; restarting plaintext");
                return true;
            }));
            o.onNext(ClearSslConfigResponse.getDefaultInstance());
            o.onCompleted();
            if (wasTls) Thread.ofPlatform().start(() -> restart("TLS config cleared"));
        }

        @Override
        public void cashList(CashListRequest rq, StreamObserver<CashListResponse> o) {
            reply(o, () -> act(rpc("cashList", ""), n -> {
                n.append("empty (CashListResponse has no fields)");
                return CashListResponse.getDefaultInstance();
            }));
        }
    }

    private void confirmAge(StringBuilder n) {
        int req = ageRequired();
        if (req <= verifiedAge) {
            n.append("no age check pending");
            return;
        }
        verifiedAge = req;
        ageRequested = 0;
        ageVerifyType = null;                 // verified by staff, not by the messenger
        n.append("age ").append(req).append("+ confirmed");
    }

    private void confirmVisual(StringBuilder n) {
        List<Integer> l = positions.stream().filter(p -> p.visual).map(p -> p.number).toList();
        positions.forEach(p -> p.visual = false);
        n.append(l.isEmpty() ? "no visual verification pending" : "visual verification confirmed for positions " + l);
    }

    private void confirmDisc(StringBuilder n) {
        n.append(discVerify ? "discount confirmed" : "no discount verification pending");
        discVerify = false;
    }

    private void confirmCustomerEdit(StringBuilder n) {
        List<String> l = changes.values().stream().map(c -> c.getDiff() + " " + c.getNumber()).toList();
        changes.clear();
        n.append(l.isEmpty() ? "no customer edits pending" : "customer edits accepted: " + l);
    }
}
