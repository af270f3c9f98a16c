// Stand-in for the Appy SDK, which no registry serves: a callback that the host hands to Appy.init.
package com.mobilesrepublic.appy;

public interface AppyCallback {
}
