package com.miletia.appcommon.pro;

/**
 * Asked by the pro-only fields before they take a change.
 */
public interface CheckProVersionListener {

    boolean isProVersion();

    void showNeedProVersion(boolean showToast);
}
