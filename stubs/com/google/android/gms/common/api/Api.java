// Stand-in for Google Play services, which this machine lacks: names an API of the services.
package com.google.android.gms.common.api;

public final class Api<O> {}
