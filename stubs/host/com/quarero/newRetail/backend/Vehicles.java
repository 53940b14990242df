package com.quarero.newRetail.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the backend's vehicle services (part of the app's backend): each user's vehicles
 * and their series, the remote commands (locate the car, set or delete an electronic fence)
 * answered by polling their results, which finish on the second poll, a sent destination, a car's
 * fence, its track recording switch and the track points it reported. The user is the session's
 * user number; a vehicle of another user is refused. It holds one car for user DEMO_USER, with
 * a drive this morning.
 */
public class Vehicles {
    /** The user number of Accounts.PHONE, which its sessions name. */
    public static final String DEMO_USER = "U1";
    public static final String DEMO_VIN = "LJ12EKR1XN4000001";
    private static final Map<Backend, Vehicles> ALL = new ConcurrentHashMap<>();

    /** vin, seriesName, lat, lon of each user's cars. */
    private final Map<String, List<JSONObject>> cars = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> fences = new ConcurrentHashMap<>();
    private final Map<String, Integer> trackSwitch = new ConcurrentHashMap<>();
    private final Map<String, List<double[]>> tracks = new ConcurrentHashMap<>();
    /** Running commands by id: polls still to answer "RUNNING", the car, and what the command does. */
    private final Map<String, Command> commands = new ConcurrentHashMap<>();
    private final Backend backend;

    private interface Effect {
        JSONObject apply() throws Exception;
    }

    private static class Command {
        int running = 1;
        final Effect effect;

        Command(Effect effect) {
            this.effect = effect;
        }
    }

    private Vehicles(Backend backend) {
        this.backend = backend;
    }

    public static void install(Backend backend) {
        Vehicles v = new Vehicles(backend);
        ALL.put(backend, v);
        v.addCar(DEMO_USER, DEMO_VIN, 31.8391, 117.2768);
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 8);
        at.set(Calendar.MINUTE, 0);
        for (int i = 0; i <= 6; i++) {
            v.addTrackPoint(DEMO_VIN, at.getTimeInMillis() + i * 300_000L, 31.7990 + i * 0.0067, 117.2900 - i * 0.0022);
        }
        String car = "/zkapi/jac-car-control/vehicle/";
        backend.route(car + "find-vehicle-list", r -> done(new JSONArray(v.cars(backend.signedIn(r)).toString())));
        backend.route("/zkapi/jac-automobile-manage/automobilemanage/vehicleSeries/searchVehicleSeriesByVehicle", r -> {
            backend.signedIn(r);
            return done(new JSONObject().put("brandId", 1).put("brandName", "示例汽车").put("brandNo", "SL01")
                    .put("no", r.body.optString("levelCode")).put("seriesName", r.body.optString("seriesName")));
        });
        for (String path : new String[]{car + "query-vehicle-location", "/zkapi/jac-energy/jacenergy/vehicleControl/energy-query-vehicle-location",
                "/zkapi/jac-truck/truck/vehicleControl/truck-query-vehicle-location"}) {
            backend.route(path, r -> {
                JSONObject found = v.car(r, r.body.getJSONArray("vins").getString(0));
                return done(null).put("operationId", v.command(() -> done(new JSONObject()
                        .put("lat", found.getString("lat")).put("lon", found.getString("lon")))));
            });
        }
        for (String path : new String[]{car + "vehicle-async-results", "/zkapi/jac-energy/jacenergy/callBack/energy-vehicle-async-results",
                "/zkapi/jac-truck/truck/callBack/truck-vehicle-async-results"}) {
            backend.route(path, r -> v.poll(r, r.body.optString("operationId")));
        }
        backend.route("/zkapi/jac-car-control/call-back/show-callback-message", r -> v.poll(r, r.body.optString("requestId")));
        for (String path : new String[]{car + "remote-vehicle-send-destination", "/zkapi/jac-energy/jacenergy/vehicleControl/energy-remote-vehicle-send-destination"}) {
            backend.route(path, r -> {
                v.car(r, r.body.getString("vin"));
                return done(null);
            });
        }
        backend.route(car + "cyc-enclosure", r -> {
            String vin = v.car(r, r.body.getString("vin")).getString("vin");
            JSONObject fence = new JSONObject().put("lat", r.body.getString("lat")).put("lon", r.body.getString("lon"))
                    .put("radius", r.body.getString("radius")).put("enabled", r.body.getInt("enabled"));
            return done(null).put("requestId", v.command(() -> {
                v.fences.put(vin, fence);
                return done(null);
            }));
        });
        backend.route(car + "cyc-enclosure-map", r -> {
            JSONObject fence = v.fences.get(v.car(r, r.body.getString("vin")).getString("vin"));
            return fence == null ? failed("数据不存在") : done(fence);
        });
        backend.route(car + "update-delete-cyc", r -> {
            String vin = v.car(r, r.body.getString("vin")).getString("vin");
            if (!v.fences.containsKey(vin)) {
                return failed("数据不存在");
            }
            if (r.body.has("operate")) {
                v.fences.get(vin).put("enabled", r.body.getInt("operate"));
                return done(null);
            }
            return done(null).put("requestId", v.command(() -> {
                v.fences.remove(vin);
                return done(null);
            }));
        });
        backend.route(car + "vehicle-switch-setting", r -> {
            String vin = v.car(r, r.body.getString("vin")).getString("vin");
            if ("set".equals(r.body.optString("methodType"))) {
                v.trackSwitch.put(vin, r.body.getInt("switchType"));
            }
            return done(new JSONObject().put("switchType", v.trackSwitch.getOrDefault(vin, 0)));
        });
        backend.route(car + "vehicle-track-list", r -> {
            String vin = v.car(r, r.body.getString("vin")).getString("vin");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
            long from = format.parse(r.body.getString("startTime")).getTime(), to = format.parse(r.body.getString("endTime")).getTime();
            JSONArray points = new JSONArray();
            for (double[] p : v.tracks.getOrDefault(vin, new ArrayList<>())) {
                if (p[0] >= from && p[0] <= to) {
                    points.put(new JSONObject().put("lat", String.valueOf(p[1])).put("lon", String.valueOf(p[2])));
                }
            }
            return done(points);
        });
    }

    public static Vehicles of(Backend backend) {
        return ALL.get(backend);
    }

    /** A connected (tspFlag 1) default car of the user, parked at lat, lon. */
    public synchronized void addCar(String user, String vin, double lat, double lon) {
        try {
            cars.computeIfAbsent(user, k -> new ArrayList<>()).add(new JSONObject().put("vin", vin).put("tspFlag", 1)
                    .put("def", 1).put("seriesName", "S1").put("modelNo", "S1-2024").put("seriesNo", "S1")
                    .put("lat", String.valueOf(lat)).put("lon", String.valueOf(lon)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void addTrackPoint(String vin, long time, double lat, double lon) {
        tracks.computeIfAbsent(vin, k -> new ArrayList<>()).add(new double[]{time, lat, lon});
    }

    public JSONObject fence(String vin) {
        return fences.get(vin);
    }

    private synchronized List<JSONObject> cars(String user) {
        return cars.getOrDefault(user, new ArrayList<>());
    }

    /** The session user's car with this VIN. */
    private JSONObject car(Backend.Request r, String vin) throws Exception {
        for (JSONObject car : cars(backend.signedIn(r))) {
            if (car.getString("vin").equals(vin)) {
                return car;
            }
        }
        throw new Backend.Refused(1, "车辆不存在");
    }

    private String command(Effect effect) {
        String id = UUID.randomUUID().toString();
        commands.put(id, new Command(effect));
        return id;
    }

    private JSONObject poll(Backend.Request r, String id) throws Exception {
        backend.signedIn(r);
        Command command = commands.get(id);
        if (command == null) {
            return failed("指令不存在");
        }
        if (command.running-- > 0) {
            return done(null).put("status", "RUNNING");
        }
        commands.remove(id);
        return command.effect.apply().put("status", "SUCCEED");
    }

    private static JSONObject done(Object data) throws Exception {
        return Backend.ok(data).put("returnSuccess", true);
    }

    private static JSONObject failed(String message) throws Exception {
        return new JSONObject().put("code", 1).put("msg", message).put("returnSuccess", false).put("returnErrMsg", message);
    }
}
