/*
 * Pairs each element of the birthday screen with the resource name string used to look it up.
 */
package ir.bratevan.android.kafshdoozak.screens.birthday;

enum BirthdayElement {

    BACKGROUND("birthday_back"),
    CAKE("birthday_cake"),
    DAY("birthday_day"),
    MONTH("birthday_month"),
    YEAR("birthday_year"),
    LABLE("birthday_lable"),
    DONE("birthday_done"),
    PROGRESS("signup_progress_3"),
    BACK("btn_back");
    /**
     * Set once in the constructor and returned unchanged by getResourceName.
     */
    private final String resourceName;

    BirthdayElement(String resourceName){
        this.resourceName = resourceName;
    }

    public String getResourceName(){
        return resourceName;
    }
}
