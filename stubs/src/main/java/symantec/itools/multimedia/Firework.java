// Stand-in for Symantec's Firework animation, which can't be had: a blank Canvas.
package symantec.itools.multimedia;

import java.awt.Canvas;

public class Firework extends Canvas {
}
