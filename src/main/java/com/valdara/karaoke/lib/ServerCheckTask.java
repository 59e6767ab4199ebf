/*
 * Asks the license server whether the client is valid and writes the answer into the shared
 * ClientState on a background thread; ProcessTask.process starts it when the cached answer has
 * expired.
 */
package com.valdara.karaoke.lib;

import android.os.AsyncTask;

import com.valdara.karaoke.lib.http.CodedRequestException;
import com.valdara.karaoke.lib.http.LicenseCheckRequest;
import com.valdara.karaoke.lib.http.RequestException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.SignatureException;

import org.json.JSONException;

class ServerCheckTask extends AsyncTask<ClientState, Void, Void> {

    final PreSingFragment.ProcessTask processTask;

    ServerCheckTask(PreSingFragment.ProcessTask pPprocessTask) {
        processTask = pPprocessTask;
    }

    /**
     * Only a successful response updates the timestamp. The duration arrives in seconds and is
     * stored in milliseconds, so 3600 becomes 3,600,000. Any failure stores a duration of 0, so
     * the next process call checks again once any time has passed.
     */
    protected Void checkServer(ClientState... params) {
        ClientState clientState = params[0];
        boolean valid = false;
        int duration = 0;
        try {
            String version = "" + clientState;
            String platform = "Android";
            LicenseCheckRequest request = new LicenseCheckRequest(processTask.activity, "https://sdk.example/", clientState.appKey, clientState.appSecret, platform, "1.0", version);
            LicenseCheckRequest.LicenseResult result = (LicenseCheckRequest.LicenseResult) request.execute();
            valid = result.isValid();
            clientState.timestamp = System.currentTimeMillis();
            duration = result.getDuration() * 1000;
        } catch (CodedRequestException pE) {
        } catch (RequestException pE) {
            // Request, IO and interruption failures count as valid. Coded request, malformed URL
            // (caught before IOException), JSON and signature failures leave the client invalid.
            valid = true;
        } catch (MalformedURLException pE) {
        } catch (IOException pE) {
            valid = true;
        } catch (InterruptedException pE) {
            valid = true;
        } catch (JSONException pE) {
        } catch (SignatureException pE) {
        }
        clientState.valid = valid;
        clientState.cacheDuration = duration;
        try {
            clientState.save(processTask.activity);
        } catch (Exception pE) {
        }
        return null;
    }

    @Override
    protected Void doInBackground(ClientState[] pParams) {
        return checkServer(pParams);
    }
}
