// Stand-in for the Tapsell developer SDK's server addresses (no ad server in this build).
package ir.tapsell.tapselldevelopersdk.services;

public class ServiceEndpoints {

    public static String getPurchaseUrl(String guid) {
        return "purchase/" + guid;
    }
}
