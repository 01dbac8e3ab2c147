/*
 * A CacheKey that returns whatever the wrapped key returns for path, loader and cacheability. The
 * delegate field is package-visible and not final, so replacing it changes the results of all
 * later calls.
 */
package ir.bratevan.android.kafshdoozak.screens.gallery;

import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.storage.StorageLocation;

/**
 * Wrapper that forwards every call to another host.
 */
class DelegatingHost implements CacheKey
{
    CacheKey delegate;

    DelegatingHost(final CacheKey delegate) { this.delegate = delegate; }

    @Override
    public String getPath()
    {
        return delegate.getPath();
    }

    @Override
    public StorageLocation getLoader()
    {
        return delegate.getLoader();
    }

    @Override
    public boolean isCacheable()
    {
        return delegate.isCacheable();
    }
}
