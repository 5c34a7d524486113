// Stand-in for the Chartboost ad network adapter (its SDK is not rebuilt): never available, shows nothing.
package com.mivorio.dev331365.app440174;

public final class ChartboostAdapter extends AdAdapterBase {}
