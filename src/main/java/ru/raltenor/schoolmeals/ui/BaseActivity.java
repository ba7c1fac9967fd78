/*
 * Base activity that, on creation, sets the layout named by a ContentLayout annotation, binds
 * annotated views, restores annotated state from a saved bundle, and then forwards lifecycle
 * events to a LifecycleDispatcher. It also groups runtime permission requests by permission.
 * Callbacks for a permission that is not yet granted are queued in a map, and only the first
 * caller triggers the system request, sometimes after a rationale dialog. The result is held until
 * onResume, where each queued callback for that permission is told whether it was granted or
 * denied.
 */
package ru.raltenor.schoolmeals.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.raltenor.base.annotation.AnnotationBinder;
import ru.raltenor.base.annotation.ContentLayout;
import ru.raltenor.schoolmeals.R;

public class BaseActivity extends AppCompatActivity {

    /**
     * Supplies the content layout, and binds, saves, restores and unbinds views and state for this
     * activity.
     */
    private AnnotationBinder annotations =
            new AnnotationBinder(this);

    private LifecycleDispatcher lifecycleDispatcher =
            new LifecycleDispatcher();

    /**
     * Callbacks waiting for a result, keyed by permission name. A present key means a request is
     * already in flight, so later callers only join the list. The entry is removed when the result
     * is delivered or when the rationale dialog is declined or cancelled.
     */
    private Map<String, ArrayList<PermissionCallback>> permissionCallbacks =
            new HashMap<>();

    /**
     * Latest result from onRequestPermissionsResult, kept until the next onResume so callbacks run
     * while the activity is resumed.
     */
    private Runnable pendingPermissionResult;

    public void bindRootView() {
        View view = findViewById(android.R.id.content).getRootView();
        this.annotations.bindViews(view);
    }

    public void restoreState(Bundle savedState) {
        this.annotations.restoreState(savedState);
    }

    /**
     * Returns true at once if the permission is already granted. Otherwise it queues the callback
     * and returns false, and the answer arrives later through onPermissionGranted or
     * onPermissionDenied. Example: two calls for CAMERA before any result give one list of two
     * callbacks and one system request, made with the first callback's request code.
     */
    public boolean requestPermission(String permission, String message, PermissionCallback callback) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            if (this.permissionCallbacks.containsKey(permission)) {
                this.permissionCallbacks.get(permission).add(callback);
            } else {
                ArrayList<PermissionCallback> permissionCallbackArray = new ArrayList<>(Collections.singletonList(callback));
                this.permissionCallbacks.put(permission, permissionCallbackArray);
                // When a rationale is due, the request is made only after the positive button of a
                // dialog showing the message. Declining or cancelling drops the queued callbacks
                // without calling any of them.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SchoolMealsDialog);
                    builder.setPositiveButton(R.string.prodoljit, (dialog, which) -> ActivityCompat.requestPermissions(BaseActivity.this, new String[]{permission}, callback.getRequestCode()));
                    builder.setMessage(message);
                    builder.setNegativeButton(R.string.otmena, (dialog, which) -> BaseActivity.this.permissionCallbacks.remove(permission));
                    builder.setOnCancelListener((dialog1) -> BaseActivity.this.permissionCallbacks.remove(permission));
                    builder.create().show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{permission}, callback.getRequestCode());
                }
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        // The activity's default back handling runs only if no listener consumed the press.
        if (!this.lifecycleDispatcher.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContentLayout layoutAnnotation = this.annotations.getContentLayout();
        // A missing annotation or a non-positive resource id leaves the content view unset, but
        // views are still bound.
        if (layoutAnnotation != null && layoutAnnotation.layoutResourceId() > 0) {
            this.setContentView(layoutAnnotation.layoutResourceId());
        }
        this.bindRootView();
        if (savedInstanceState != null) {
            this.restoreState(savedInstanceState);
        }
        this.lifecycleDispatcher.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.annotations.unbind();
        this.lifecycleDispatcher.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.lifecycleDispatcher.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Dispatch is deferred to onResume; a second result arriving before then replaces the
        // first.
        this.pendingPermissionResult =
                new PermissionResultRunnable(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.pendingPermissionResult != null) {
            // The field is cleared before running, so the same result is never delivered twice,
            // even if a callback throws.
            Runnable runnable = this.pendingPermissionResult;
            this.pendingPermissionResult = null;
            runnable.run();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.annotations.saveState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.lifecycleDispatcher.onStop();
    }

    public interface PermissionCallback {
        int getRequestCode();

        void onPermissionGranted();

        void onPermissionDenied();
    }

    /**
     * Delivers one result to the callbacks queued for its permission. Only element 0 of each array
     * is read, because every request here asks for a single permission. Example: permissions
     * {CAMERA} with grantResults {PERMISSION_GRANTED} calls onPermissionGranted on each non-null
     * CAMERA callback. An empty grantResults array counts as denied.
     */
    private class PermissionResultRunnable implements Runnable {

        String[] permissions;

        int[] grantResults;

        public PermissionResultRunnable(int requestCode, String[] permissions, int[] grantResults) {
            super();
            this.permissions = permissions;
            this.grantResults = grantResults;
        }

        @Override
        public void run() {
            if (permissionCallbacks == null || permissionCallbacks.size() == 0) {
                return;
            }
            if (permissions.length > 0) {
                // Removing the list re-arms the permission, so the next requestPermission call
                // starts a new system request.
                ArrayList<PermissionCallback> callbacks = permissionCallbacks.remove(this.permissions[0]);
                if (callbacks == null) return;
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    for (PermissionCallback callback : callbacks) {
                        if (callback != null) {
                            callback.onPermissionGranted();
                        }
                    }
                } else {
                    for (PermissionCallback callback : callbacks) {
                        if (callback != null) {
                            callback.onPermissionDenied();
                        }
                    }
                }
            }
        }
    }

    /**
     * Forwards each event to every non-null listener in list order. Indexed iteration means a
     * listener added during dispatch is still reached in the same pass.
     */
    private static class LifecycleDispatcher implements LifecycleCallback {

        private List<LifecycleCallback> listeners =
                new ArrayList<>();

        @Override
        public boolean onBackPressed() {
            // Stops at the first listener that returns true. Returns false when none consumes the
            // press, including when the list is empty.
            for (int i = 0; i < this.listeners.size(); ++i) {
                LifecycleCallback target = this.listeners.get(i);
                if (target != null) {
                    if (target.onBackPressed()) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            for (int i = 0; i < this.listeners.size(); ++i) {
                LifecycleCallback target = this.listeners.get(i);
                if (target != null) {
                    target.onCreate(savedInstanceState);
                }
            }
        }

        @Override
        public void onDestroy() {
            for (int i = 0; i < this.listeners.size(); ++i) {
                LifecycleCallback target = this.listeners.get(i);
                if (target != null) {
                    target.onDestroy();
                }
            }
        }

        @Override
        public void onPause() {
            for (int i = 0; i < this.listeners.size(); ++i) {
                LifecycleCallback target = this.listeners.get(i);
                if (target != null) {
                    target.onPause();
                }
            }
        }

        @Override
        public void onStop() {
            for (int i = 0; i < this.listeners.size(); ++i) {
                LifecycleCallback target = this.listeners.get(i);
                if (target != null) {
                    target.onStop();
                }
            }
        }
    }
}
