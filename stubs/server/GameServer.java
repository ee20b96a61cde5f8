/*
 * Stand-in for the game server that RoboTrain plays against, which can't be had here. It is not
 * the real server: a small game server on the JDK's own HTTP server, keeping for each session the
 * slot of the ball's cup, the score of right picks in a row and a random key.
 *
 * Start: java stubs/server/GameServer.java <port> <right picks in a row that win>
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GameServer {
    /** The stand-in's own message; PUT /start answers it XORed with the session's key. */
    public static final String MESSAGE = "The stand-in server gives up: the ball was found every time.";

    private static class Session {
        // The ball lies under cups[1], which starts in slot 1.
        int ballSlot = 1;
        int score;
        final byte[] key = new byte[8];
    }

    private final Map<String, Session> sessions = new HashMap<>();
    private final Random random = new SecureRandom();
    private final int wins;

    private GameServer(int wins) {
        this.wins = wins;
    }

    public static HttpServer start(int port, int wins) throws IOException {
        GameServer game = new GameServer(wins);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", game::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
        System.out.println("Stand-in game server on http://localhost:" + server.getAddress().getPort() + "/");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        // "", command, uuid and, for accept, the answer; call reads "GET accept 4" for /accept/{uuid}/{answer}
        String[] path = exchange.getRequestURI().getPath().split("/");
        String call = path.length > 2 ? exchange.getRequestMethod() + " " + path[1] + " " + path.length : "";
        Session session = path.length > 2 ? sessions.get(path[2]) : null;
        byte[] body = null;
        if (call.equals("PUT start 3")) {
            session = new Session();
            random.nextBytes(session.key);
            sessions.put(path[2], session);
            body = xor(MESSAGE.getBytes(StandardCharsets.UTF_8), session.key);
        } else if (session != null && call.equals("GET next 3")) {
            body = next(session).getBytes(StandardCharsets.UTF_8);
        } else if (session != null && call.equals("GET accept 4")) {
            body = accept(session, Integer.parseInt(path[3])).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /**
     * A few random rounds; entry j of a round is the slot, before this call, of the cup that now
     * stands in slot j.
     */
    private String next(Session session) {
        List<List<Integer>> rounds = new ArrayList<>();
        for (int i = 2 + random.nextInt(3); i > 0; i--) {
            List<Integer> round = new ArrayList<>(Arrays.asList(0, 1, 2));
            Collections.shuffle(round, random);
            rounds.add(round);
        }
        session.ballSlot = rounds.get(rounds.size() - 1).indexOf(session.ballSlot);
        return rounds.toString();
    }

    private String accept(Session session, int answer) {
        session.score = answer == session.ballSlot ? session.score + 1 : 0;
        byte[] key = session.score >= wins ? session.key : new byte[0];
        return "{\"score\":" + session.score + ",\"key\":" + Arrays.toString(key) + "}";
    }

    private static byte[] xor(byte[] data, byte[] key) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return result;
    }
}
