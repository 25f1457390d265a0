package com.alpha.fullscreencalleridwithcallername;

/**
 * Shows the theme being previewed in Themes; its buttons only close the preview, after which Back
 * leaves Themes again.
 */
public class PreviewCallService extends CallService {
    @Override
    String preferencesName() {
        return "previewcallerID";
    }

    /**
     * Answer and End do nothing here, but CallService's click listeners still call stopSelf, which
     * closes the preview.
     */
    @Override
    void answer() {
    }

    @Override
    void end() {
    }

    @Override
    public void onDestroy() {
        // Cleared however the preview closes, by either button or by a stop from outside.
        Themes.previewclicked = false;
        super.onDestroy();
    }
}
