// A stand-in for the old AdMob SDK's com.google.ads.Ad (that SDK is served by no registry). No ads.
package com.google.ads;

public interface Ad {
}
