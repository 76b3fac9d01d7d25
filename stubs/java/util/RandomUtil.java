// Stand-in for the push SDK's util.RandomUtil: the SDK's shared random source (notification ids).
package util;

import java.util.Random;

public class RandomUtil {
    public static final Random random = new Random();
}
