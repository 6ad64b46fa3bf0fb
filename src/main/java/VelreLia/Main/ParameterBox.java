/*
 * Holds a box's position and size with its value and title text.
 */
package VelreLia.Main;

public class ParameterBox {
        float x, y, w, h;
        String value, title;
}
