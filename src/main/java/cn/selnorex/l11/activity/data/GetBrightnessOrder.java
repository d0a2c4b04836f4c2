package cn.selnorex.l11.activity.data;

/**
 * Brightness query: the query form of SendBrightnessOrder, whose parse stores the level in
 * SendBrightnessOrder.brightness_int.
 */
public class GetBrightnessOrder extends SendBrightnessOrder {

    public GetBrightnessOrder(CommandResultCallback iResultCallback) {
        super(iResultCallback);
    }
}
