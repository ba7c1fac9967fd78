// Stand-in for Google Play services under Robolectric (maps and fused location): draws nothing, keeps what the code sets and hands it the locations a run sets.
package stubs.gms;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;


import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.zaaw;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.location.zzq;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.UnaryOperator;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Tests enable it with {@code @Config(shadows = {PlayServicesStandIn.MapFragment.class, .Services.class, .ApiClient.class,
 * .Fused.class}, instrumentedPackages = "com.google.android.gms")} and call {@link #install()}.
 */
public final class PlayServicesStandIn {
    /** The map's size in pixels, for the projection and the camera's fitting of bounds. */
    public static final int WIDTH = 480, HEIGHT = 800;
    private static final Map<Object, FakeMap> maps = new WeakHashMap<>();
    private static final List<LocationListener> listeners = new ArrayList<>();
    private static Location last;

    /** A device with OpenGL ES 2 and the map factories initialised. */
    public static void install() {
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        BitmapDescriptorFactory.zza(proxy(zze.class, (p, m, a) -> ObjectWrapper.wrap(a == null ? "default" : a[0])));
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, (p, m, a) -> ObjectWrapper.wrap(cameraMove(m.getName(), a))));
        listeners.clear();
        last = null;
    }

    /** The map shown by a map fragment. */
    public static FakeMap map(Object fragment) {
        return maps.computeIfAbsent(fragment, f -> new FakeMap());
    }

    /** A position as the tests compare them: to four decimals (about 10 m). */
    public static String at(double lat, double lng) {
        return String.format(java.util.Locale.ROOT, "%.4f %.4f", lat, lng);
    }

    /** The device moves: the fused location listeners, the maps showing my location and the location manager get it. */
    public static void setLocation(double latitude, double longitude) {
        last = new Location("fused");
        last.setLatitude(latitude);
        last.setLongitude(longitude);
        last.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider of LocationManager gets the location; other providers keep
        // whatever they had.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
        for (LocationListener l : new ArrayList<>(listeners)) l.onLocationChanged(last);
        for (FakeMap map : new ArrayList<>(maps.values()))
            if (Boolean.TRUE.equals(map.props.get("MyLocationEnabled"))) map.fire("OnMyLocationChangeListener", ObjectWrapper.wrap(last));
    }

    private static UnaryOperator<CameraPosition> cameraMove(String name, Object[] a) {
        switch (name) {
            case "zoomIn": return c -> at(c.target, c.zoom + 1);
            case "zoomOut": return c -> at(c.target, c.zoom - 1);
            case "zoomTo": return c -> at(c.target, (Float) a[0]);
            case "zoomBy": case "zoomByWithFocus": return c -> at(c.target, c.zoom + (Float) a[0]);
            case "scrollBy": return c -> at(new LatLng(c.target.latitude - (Float) a[1] * degPerPx(c.zoom),
                    c.target.longitude + (Float) a[0] * degPerPx(c.zoom)), c.zoom);
            case "newCameraPosition": return c -> (CameraPosition) a[0];
            case "newLatLng": return c -> at((LatLng) a[0], c.zoom);
            case "newLatLngZoom": return c -> at((LatLng) a[0], (Float) a[1]);
            default: // newLatLngBounds(bounds, padding) and newLatLngBoundsWithSize(bounds, width, height, padding)
                LatLngBounds b = (LatLngBounds) a[0];
                int pad = (Integer) a[a.length - 1];
                double span = Math.max(b.northeast.latitude - b.southwest.latitude, b.northeast.longitude - b.southwest.longitude);
                double px = Math.max(1, Math.min(WIDTH, HEIGHT) - 2 * pad);
                // The real map fits bounds on a Mercator projection and uses width and height
                // separately. This takes the larger degree span over the shorter side less
                // padding: a span of 0.01° with padding 40 gives log2(360·400/0.01/256) ≈ 15.8,
                // and a zero span gives 21.
                float zoom = span == 0 ? 21 : (float) (Math.log(360 * px / span / 256) / Math.log(2));
                return c -> at(b.getCenter(), zoom);
        }
    }

    private static CameraPosition at(LatLng target, float zoom) {
        // Zoom is clamped to 2..21 and bearing and tilt are reset to 0 on every update, where the
        // real map keeps them when zooming or scrolling.
        return new CameraPosition(target, Math.max(2, Math.min(21, zoom)), 0, 0);
    }

    private static double degPerPx(float zoom) {
        return 360 / (256 * Math.pow(2, zoom));
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler h) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            if (m.getDeclaringClass() == Object.class)
                return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? System.identityHashCode(p) : type.getSimpleName();
            return h.invoke(p, m, a);
        });
    }

    /** What a setter stored is read back by its getter; anything else answers the type's zero. */
    private static class Recorder implements InvocationHandler {
        public final Map<String, Object> props = new HashMap<>();

        @Override
        public Object invoke(Object p, Method m, Object[] a) throws Throwable {
            String name = m.getName();
            if (name.startsWith("set") && a != null && a.length == 1) props.put(name.substring(3), a[0]);
            Object v = props.get(name.replaceFirst("^(get|is)", ""));
            if (v != null && m.getParameterCount() == 0) return v;
            Class<?> t = m.getReturnType();
            return t == boolean.class ? (Object) false : t == int.class ? (Object) 0 : t == float.class ? (Object) 0f : null;
        }

        /** Calls the listener the code set under this name (e.g. "OnMarkerClickListener"). */
        public Object fire(String listener, Object... args) {
            Object l = props.get(listener);
            if (l == null) return null;
            try {
                for (Class<?> c = l.getClass(); c != null; c = c.getSuperclass())
                    for (Class<?> i : c.getInterfaces())
                        if (i.getName().startsWith("com.google.android.gms.maps.internal"))
                            return i.getDeclaredMethods()[0].invoke(l, args);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            return null;
        }
    }

    /** A map: the camera, the markers on it, the listeners and the info window shown, as the code set them. */
    public static class FakeMap extends Recorder {
        public final List<FakeMarker> markers = new ArrayList<>();
        public CameraPosition camera = at(new LatLng(0, 0), 2);
        public View infoWindow;
        public final GoogleMap googleMap = new GoogleMap(proxy(IGoogleMapDelegate.class, this));
        private final IUiSettingsDelegate ui = proxy(IUiSettingsDelegate.class, new Recorder());

        @Override
        public Object invoke(Object p, Method m, Object[] a) throws Throwable {
            switch (m.getName()) {
                case "getCameraPosition": return camera;
                // Fixed limits; on the real map the maximum and minimum zoom depend on the map
                // type and the place shown.
                case "getMaxZoomLevel": return 21f;
                case "getMinZoomLevel": return 2f;
                case "moveCamera": case "animateCamera": case "animateCameraWithCallback": case "animateCameraWithDurationAndCallback":
                    // The camera jumps at once, the animate variants call their finish callback
                    // right away, and the change and idle listeners fire synchronously. The real
                    // map animates and reports these later.
                    camera = ((UnaryOperator<CameraPosition>) ObjectWrapper.unwrap((IObjectWrapper) a[0])).apply(camera);
                    if (a.length > 1 && a[a.length - 1] != null) ((com.google.android.gms.maps.internal.zzc) a[a.length - 1]).onFinish();
                    fire("OnCameraChangeListener", camera);
                    fire("OnCameraIdleListener");
                    return null;
                case "addMarker": FakeMarker marker = new FakeMarker(this, (MarkerOptions) a[0]); markers.add(marker); return marker.delegate;
                case "clear": markers.clear(); return null;
                case "getUiSettings": return ui;
                case "getProjection": return proxy(IProjectionDelegate.class, this::project);
                case "getMyLocation": return last;
                default: return super.invoke(p, m, a);
            }
        }

        /**
         * The projection is linear in degrees on both axes around the camera target, whereas the
         * real map uses Mercator, so points far from the centre or at high latitudes land
         * elsewhere than on a device.
         */
        private Object project(Object p, Method m, Object[] a) {
            double d = degPerPx(camera.zoom);
            LatLng c = camera.target;
            switch (m.getName()) {
                case "toScreenLocation":
                    LatLng l = (LatLng) a[0];
                    return ObjectWrapper.wrap(new Point((int) ((l.longitude - c.longitude) / d + WIDTH / 2.0), (int) ((c.latitude - l.latitude) / d + HEIGHT / 2.0)));
                case "fromScreenLocation":
                    Point s = (Point) ObjectWrapper.unwrap((IObjectWrapper) a[0]);
                    return new LatLng(c.latitude - (s.y - HEIGHT / 2.0) * d, c.longitude + (s.x - WIDTH / 2.0) * d);
                default:
                    LatLng sw = new LatLng(c.latitude - HEIGHT / 2.0 * d, c.longitude - WIDTH / 2.0 * d);
                    LatLng ne = new LatLng(c.latitude + HEIGHT / 2.0 * d, c.longitude + WIDTH / 2.0 * d);
                    return new VisibleRegion(sw, new LatLng(sw.latitude, ne.longitude), new LatLng(ne.latitude, sw.longitude), ne, new LatLngBounds(sw, ne));
            }
        }

        /** The markers the map shows. */
        public List<FakeMarker> shown() {
            List<FakeMarker> out = new ArrayList<>();
            for (FakeMarker m : markers) if (m.isVisible()) out.add(m);
            return out;
        }

        /** The marker shown at that position (to four decimals). */
        public FakeMarker marker(double lat, double lng) {
            for (FakeMarker m : shown()) if (at(lat, lng).equals(at(m.getPosition().latitude, m.getPosition().longitude))) return m;
            throw new AssertionError("no marker at " + at(lat, lng));
        }

        /** A tap on a marker: the click listener, else the info window (from the adapter) as the renderer does. */
        public void tap(FakeMarker marker) throws Exception {
            if (!Boolean.TRUE.equals(fire("OnMarkerClickListener", marker.delegate))) marker.delegate.showInfoWindow();
        }

        /** A tap on the info window shown for a marker. */
        public void tapInfoWindow(FakeMarker marker) {
            fire("OnInfoWindowClickListener", marker.delegate);
        }
    }

    /** A marker as the code added and changed it. */
    public static class FakeMarker extends Recorder {
        private final FakeMap map;
        public final zzt delegate = proxy(zzt.class, this);

        FakeMarker(FakeMap map, MarkerOptions o) {
            this.map = map;
            props.put("Position", o.getPosition());
            props.put("Title", o.getTitle());
            props.put("Snippet", o.getSnippet());
            props.put("Visible", o.isVisible());
            props.put("Alpha", o.getAlpha());
            if (o.getIcon() != null) props.put("Icon", ObjectWrapper.unwrap(o.getIcon().zzb()));
        }

        public LatLng getPosition() { return (LatLng) props.get("Position"); }
        public boolean isVisible() { return Boolean.TRUE.equals(props.get("Visible")); }
        /** What the icon was made from: a drawable id, a Bitmap, a hue or "default". */
        public Object getIcon() { return props.get("Icon"); }

        @Override
        public Object invoke(Object p, Method m, Object[] a) throws Throwable {
            switch (m.getName()) {
                case "remove": map.markers.remove(this); return null;
                case "getId": return "m" + System.identityHashCode(this);
                case "zzj": return a == null ? System.identityHashCode(p) : (Object) (p == a[0]);
                case "zzg": props.put("Icon", ObjectWrapper.unwrap((IObjectWrapper) a[0])); return null;
                case "zze": props.put("Tag", a[0]); return null;
                case "zzk": return props.get("Tag");
                case "showInfoWindow":
                    com.google.android.gms.maps.internal.zzh adapter = (com.google.android.gms.maps.internal.zzh) map.props.get("InfoWindowAdapter");
                    View window = adapter == null ? null : (View) ObjectWrapper.unwrap(adapter.zzh((zzt) p));
                    map.infoWindow = window != null || adapter == null ? window : (View) ObjectWrapper.unwrap(adapter.zzi((zzt) p));
                    props.put("InfoWindowShown", true);
                    return null;
                case "hideInfoWindow": props.put("InfoWindowShown", false); map.infoWindow = null; return null;
                default: return super.invoke(p, m, a);
            }
        }
    }

    @Implements(value = SupportMapFragment.class, isInAndroidSdk = false)
    public static class MapFragment {
        @RealObject private SupportMapFragment real;

        @Implementation
        protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            // Returns an empty FrameLayout, so no map is drawn, unlike the real fragment, which
            // shows a map view.
            return new FrameLayout(inflater.getContext());
        }

        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map(real).googleMap)); // later, as the renderer does
        }
    }

    @Implements(value = GooglePlayServicesUtil.class, isInAndroidSdk = false)
    public static class Services {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            // Always reports success, whatever the device has installed, where the real check can
            // report a missing or outdated services package.
            return ConnectionResult.SUCCESS;
        }
    }

    /** The client that GoogleApiClient.Builder builds: connects at once. */
    @Implements(value = zaaw.class, isInAndroidSdk = false)
    public static class ApiClient {
        private List<GoogleApiClient.ConnectionCallbacks> callbacks;
        private boolean connected;

        @Implementation
        protected void __constructor__(Context c, java.util.concurrent.locks.Lock lock, Looper looper,
                com.google.android.gms.common.internal.ClientSettings s, com.google.android.gms.common.GoogleApiAvailability g,
                com.google.android.gms.common.api.Api.AbstractClientBuilder b, Map<?, ?> apis,
                List<GoogleApiClient.ConnectionCallbacks> callbacks, List<?> failed, Map<?, ?> clients,
                int autoManage, int mode, ArrayList<?> apiInstances, boolean signIn) {
            this.callbacks = new ArrayList<>(callbacks);
        }

        @Implementation protected void connect() {
            connected = true;
            // Connects synchronously and calls onConnected with a null Bundle; the real client
            // connects asynchronously and can fail, which never happens here.
            for (GoogleApiClient.ConnectionCallbacks c : new ArrayList<>(callbacks)) c.onConnected((Bundle) null);
        }
        @Implementation protected void disconnect() { connected = false; }
        @Implementation protected boolean isConnected() { return connected; }
        @Implementation protected boolean isConnecting() { return false; }
        @Implementation protected void unregisterConnectionCallbacks(GoogleApiClient.ConnectionCallbacks c) { callbacks.remove(c); }
        /**
         * Empty body: the failure listener is not removed, which is harmless only because nothing
         * here ever calls it.
         */
        @Implementation protected void unregisterConnectionFailedListener(GoogleApiClient.OnConnectionFailedListener l) { }
    }

    /** LocationServices.FusedLocationApi. */
    @Implements(value = zzq.class, isInAndroidSdk = false)
    public static class Fused {
        @Implementation
        protected Location getLastLocation(GoogleApiClient client) {
            // Ignores the client and returns only what setLocation last set, which is null after
            // install().
            return last;
        }

        @Implementation
        protected com.google.android.gms.common.api.PendingResult<?> requestLocationUpdates(GoogleApiClient client,
                com.google.android.gms.location.LocationRequest request, LocationListener listener) {
            // The LocationRequest and the client are ignored, so updates arrive only when
            // setLocation is called, not at the requested interval. The null return means calling
            // any method on the result throws NullPointerException, unlike the real PendingResult.
            listeners.add(listener);
            return null;
        }

        @Implementation
        protected com.google.android.gms.common.api.PendingResult<?> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            listeners.remove(listener);
            return null;
        }
    }
}
