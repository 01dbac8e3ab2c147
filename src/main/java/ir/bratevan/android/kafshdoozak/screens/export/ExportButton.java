package ir.bratevan.android.kafshdoozak.screens.export;

enum ExportButton {
    /**
     * Constant defining on screen background.
     */
    BACKGROUND("background"),
    /**
     * Constant defining back button.
     */
    BACK("btn_back"),
    /**
     * Constant defining button for using ticket.
     */
    TICKET("silver_ticket"),
    /**
     * Constant defining button starting the high quality export process.
     */
    HIGH_QUALITY("export_high_quality"),
    /**
     * Constant defining window that appears on before using ticket.
     */
    TICKET_WINDOW("export_ticket_window"),
    /**
     * Constant defining cancel button.
     */
    CANCEL("btn_cancel"),
    /**
     * Constant defining button showing after finished export process to share animation.
     */
    SHARE("export_share"),
    /**
     * Constant defining button confirming cancellation of the export.
     */
    YES("savewin_btn_yes"),
    /**
     * Constant defining button when the user want to continue.
     */
    NO("savewin_btn_no"),
    /**
     * Constant defining button showing the timer when its gonna be ready
     */
    CROSS("cross_counter"),
    /**
     * Constant defining button for purchasing ticket.
     */
    PURCHASE_TICKET("export_btn_purchase_ticket"),
    /**
     * Constant defining button for getting free ticket.
     */
    FREE_TICKET("silver_ticket_free"),;

    private String label;

    ExportButton(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
