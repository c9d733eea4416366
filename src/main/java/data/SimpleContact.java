package data;

/**
 * Has no fields.
 */
public class SimpleContact {

    public SimpleContact(){

    }

}
