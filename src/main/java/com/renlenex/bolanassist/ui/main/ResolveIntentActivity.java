/*
 * Takes links from view and share intents, passes the first usable one on, then closes at once.
 * resolveIntent checks the data string, the text extra, the HTML text extra, the stream extra and
 * the data Uri, in that order, and stops at the first that passes. dealIntentUrl strips any pasted
 * text before the link, then either posts an OnUrlChangeEvent or starts MainActivity.
 */
package com.renlenex.bolanassist.ui.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renlenex.bolanassist.R;
import com.renlenex.bolanassist.ui.events.OnUrlChangeEvent;
import com.renlenex.bolanassist.utils.StringUtil;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class ResolveIntentActivity extends AppCompatActivity {
    private static final String TAG = "ResolveIntentActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activit_intent);
        resolveIntent(getIntent());
        // Finishing right after handling means the activity never stays on screen; intents sent to
        // a running instance are handled the same way.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        resolveIntent(intent);
        finish();
        super.onNewIntent(intent);
    }

    private void resolveIntent(Intent intent) {
        String url = intent.getDataString();
        if (canDeal(url)) {
            dealIntentUrl(url);
            return;
        }
        url = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (canDeal(url)) {
            dealIntentUrl(url);
            return;
        }
        url = intent.getStringExtra(Intent.EXTRA_HTML_TEXT);
        if (canDeal(url)) {
            dealIntentUrl(url);
            return;
        }
        Object obj = intent.getExtras() == null ? null : intent.getExtras().get(Intent.EXTRA_STREAM);
        if (obj != null) {
            url = obj.toString();
            if (url.startsWith("file://") || url.startsWith("content://")) {
                dealIntentUrl(url);
                return;
            }
        }
        Uri uri = intent.getData();
        if (uri != null) {
            url = uri.toString();
            if (canDeal(url)) {
                dealIntentUrl(url);
            }
        }
    }

    private boolean canDeal(String url) {
        if (StringUtil.isEmpty(url)) {
            return false;
        }
        boolean ok = url.startsWith("http")
                || url.startsWith("file")
                || url.startsWith("hiker")
                || url.startsWith("content://")
                || url.startsWith("magnet")
                || url.startsWith("ed2k")
                || url.startsWith("ftp");
        if (!ok) {
            ok = url.contains("\nhttp"); // 防止粘贴文字+链接
        }
        return ok;
    }

    private void dealIntentUrl(String urlString) {
        if(urlString.contains("\nhttp")){
            urlString = "http" + urlString.split("\nhttp")[1];
        }
        Timber.i("dealIntentUrl: %s", urlString);
        // With no subscriber, a posted event would reach no one, so the link goes to MainActivity
        // as the "url" extra instead.
        if (EventBus.getDefault().hasSubscriberForEvent(OnUrlChangeEvent.class)) {
            EventBus.getDefault().post(new OnUrlChangeEvent(urlString));
        } else {
            Intent intent = new Intent(getContext(), MainActivity.class);
            intent.putExtra("url", urlString);
            // The title or name comes with the incoming intent.
            String title = getIntent().getStringExtra("title");
            // "title0" uses the "title" extra, or "name" when that is empty.
            intent.putExtra("title0", StringUtil.isEmpty(title) ? getIntent().getStringExtra("name") : title);
            startActivity(intent);
        }
    }

    private Context getContext(){
        return this;
    }
}
