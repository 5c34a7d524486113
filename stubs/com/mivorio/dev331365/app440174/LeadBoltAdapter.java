// Stand-in for the LeadBolt ad network adapter (its SDK is not rebuilt): never available, shows nothing.
package com.mivorio.dev331365.app440174;

public final class LeadBoltAdapter extends AdAdapterBase {}
