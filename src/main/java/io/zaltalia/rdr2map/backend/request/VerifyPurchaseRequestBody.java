package io.zaltalia.rdr2map.backend.request;

/** The store's purchase, for the backend to verify: its signature and its signed data. */
public final class VerifyPurchaseRequestBody {
    /**
     * Both values are sent exactly as given; this class checks neither.
     */
    public final String signature;
    public final String data;

    public VerifyPurchaseRequestBody(String signature, String data) {
        this.signature = signature;
        this.data = data;
    }
}
