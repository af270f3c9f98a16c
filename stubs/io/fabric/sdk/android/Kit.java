// Stand-in for the Fabric SDK, which no registry serves: a kit is a plain object that Fabric keeps.
package io.fabric.sdk.android;

public abstract class Kit {
}
