/*
 * Quality-choice step of the export flow. After the base visibility pass it turns on the
 * background, cross, back, high-quality, ticket and coin container controls, and the free-ticket
 * control when one exists.
 */
package ir.bratevan.android.kafshdoozak.screens.export;

import ir.bratevan.frameroid.sprite.Widget;

import java.util.Map;

public class QualityScreen extends BaseExportScreen {

    protected QualityScreen(Map<ExportElement, Widget> exportControls) {
        super(exportControls);
    }

    @Override
    public void applyVisibility() {
        super.applyVisibility();

        getControl(ExportElement.BACKGROUND).setVisible(true);
        getControl(ExportElement.CROSS).setVisible(true);
        getControl(ExportElement.BACK).setVisible(true);
        getControl(ExportElement.HIGH_QUALITY).setVisible(true);
        getControl(ExportElement.TICKET).setVisible(true);
        // The control map may have no FREE_TICKET entry, and the null check skips it in that case.
        if (getControl(ExportElement.FREE_TICKET) != null)
            getControl(ExportElement.FREE_TICKET).setVisible(true);
        getControl(ExportElement.COIN_CONTAINER).setVisible(true);
    }
}
