package android.models;

/**
 * Relation of the signed-in user to another account, as the relationship call answers it:
 * outgoing "follows" or "none", incoming "followed_by" or "none".
 */
public class Relationship {

    private String incoming_status;
    private String outgoing_status;

    public void setIncoming_status(String incoming_status) {
        this.incoming_status = incoming_status;
    }

    public void setOutgoing_status(String outgoing_status) {
        this.outgoing_status = outgoing_status;
    }
}
