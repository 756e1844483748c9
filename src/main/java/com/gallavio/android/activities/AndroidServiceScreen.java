/*
 * Runs one action on an external service named by the intent. Its own screen id decides which
 * action: the settings id imports the service, any other id disconnects it. The screen shows the
 * service's display name, or the raw name when no service is found. A tap disables the button and
 * posts the name to the matching server path on the io scheduler, then refreshes that service
 * synchronously. Back on the main thread, success returns RESULT_OK and finishes, while failure
 * logs, re-enables the button and shows an alert.
 */
package com.gallavio.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import co.movistar.cloud.R;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.services.Service;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.sapi.network.SapiRestClient;
import com.gallavio.ui.CompositionRoot;
import com.gallavio.util.Log;

import java.util.Collections;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The service given as SERVICE_NAME_PARAM, for both service ScreenIDs: the settings screen imports
 * it, the view connection screen disconnects it. Either one gives the My Connections screen the
 * result it reads and finishes.
 */
public class AndroidServiceScreen extends ScreenBasicFragmentActivity {

    private static final String TAG_LOG = "AndroidServiceScreen";

    private final CompositeDisposable requests = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actservice);

        String name = getIntent().getStringExtra(DisplayManager.SERVICE_NAME_PARAM);
        Service service = Controller.getInstance().getExternalServices().getService(name);
        ((TextView) findViewById(R.id.service_name)).setText(service != null ? service.getDisplayName() : name);
        // getScreenId falls back to the settings id, so an intent without a screen id imports.
        boolean importing = getScreenId() == Controller.ScreenID.SERVICE_SETTINGS_SCREEN_ID;
        Button action = findViewById(R.id.service_action);
        action.setText(importing ? R.string.service_import : R.string.service_disconnect);
        action.setOnClickListener(v -> {
            // Disabled so a second tap cannot start another request while one runs. It is enabled
            // again only after a failure.
            action.setEnabled(false);
            // For example, importing "x" returns RESULT_IMPORT_ACTIVATED true and
            // RESULT_IMPORT_SERVICE "x". Disconnecting returns RESULT_ACCOUNT_DISCONNECTED true.
            Intent result = importing
                    ? new Intent().putExtra("RESULT_IMPORT_ACTIVATED", true).putExtra("RESULT_IMPORT_SERVICE", name)
                    : new Intent().putExtra("RESULT_ACCOUNT_DISCONNECTED", true);
            // Both blocking calls share one action, and the refresh runs only if the post did not
            // throw. The result is therefore set only after both steps succeed.
            requests.add(Completable.fromAction(() -> {
                new SapiRestClient(Controller.getInstance().getConfiguration())
                        .post(importing ? "services/import" : "services/disconnect", Collections.singletonMap("name", name));
                Controller.getInstance().getExternalServices().refreshServiceSync(name);
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
                setResult(RESULT_OK, result);
                finish();
            }, error -> {
                Log.error(TAG_LOG, "Cannot change the service " + name, error);
                action.setEnabled(true);
                CompositionRoot.getDialogManager().showAlertDialog(this,
                        CompositionRoot.getLocalization().getLanguage("common_operation_failed_try_again_later"));
            }));
        });
    }

    @Override
    protected void onDestroy() {
        // Disposing drops the pending callbacks, so neither setResult nor setEnabled runs on a
        // destroyed screen.
        requests.dispose();
        super.onDestroy();
    }

    @Override
    public Controller.ScreenID getScreenId() {
        Object id = getIntent().getSerializableExtra(AndroidDisplayManager.EXTRA_SCREEN_ID);
        // Read from the intent on every call rather than stored. A missing extra yields the
        // settings id.
        return id != null ? (Controller.ScreenID) id : Controller.ScreenID.SERVICE_SETTINGS_SCREEN_ID;
    }
}
