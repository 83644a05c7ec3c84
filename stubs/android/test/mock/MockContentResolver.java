package android.test.mock;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IContentProvider;
import android.database.ContentObserver;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for android.test.mock.MockContentResolver, which is in Android's test library and not
 * in the framework jar: a ContentResolver that hands every call to the providers added to it by
 * authority, and sends no change notification.
 */
public class MockContentResolver extends ContentResolver {
    private final Map<String, ContentProvider> mProviders = new HashMap<String, ContentProvider>();

    public MockContentResolver(Context context) {
        super(context);
    }

    public void addProvider(String name, ContentProvider provider) {
        mProviders.put(name, provider);
    }

    @Override
    protected IContentProvider acquireProvider(Context context, String name) {
        ContentProvider provider = mProviders.get(name);
        return provider == null ? null : provider.getIContentProvider();
    }

    @Override
    protected IContentProvider acquireUnstableProvider(Context context, String name) {
        return acquireProvider(context, name);
    }

    @Override
    public boolean releaseProvider(IContentProvider provider) {
        return true;
    }

    @Override
    public boolean releaseUnstableProvider(IContentProvider provider) {
        return true;
    }

    @Override
    public void unstableProviderDied(IContentProvider provider) {
    }

    @Override
    public void notifyChange(Uri uri, ContentObserver observer, boolean syncToNetwork) {
    }
}
