// Stand-in for the com.google.ads SDK: the ad that its AdListener callbacks name.
package com.google.ads;

public interface Ad {
}
