package talrora;

/**
 * One instant-messenger name of a device contact with its type; the type is also the index of its label in
 * MyHappyContact's type labels.
 */
public class IMList {

    private String im;
    private int type;

    /**
     * The type is not range-checked here. It must stay within MyHappyContact's type labels, since
     * it is used as an index.
     */
    public IMList(String im, int type) {
        this.im = im;
        this.type = type;
    }

    public String getIm() {
        return im;
    }

    public void setIm(String im) {
        this.im = im;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
