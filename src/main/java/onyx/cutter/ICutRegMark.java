package onyx.cutter;

import java.awt.Point;
import java.awt.geom.Point2D;

/**
* Represents a registration mark
*/
public interface ICutRegMark {

        /**
         * This gives the distance from this mark to the given point.
         */
        double distance(Point2D mark);

        /**
        * gets the x value of the mark
        * @return x
        */
        double getX();


        /**
        * gets the y value of the mark
        * @return y
        */
        double getY();


        /**
        * gets the mark type
        * @return mark type
        */
        String getType();
        /**
        * gets the mark as a point.
        * @return mark
        */
        Point getPoint();
        /**
        * sets the mark location
        * @param x x value of mark
        * @param y y value of mark
        */
        void setLocation(double x, double y);
        /**
         * gets the x value
         * @return x value
         */
        int x();
        /**
         * gets the y value
         * @return the y value
         */
        int y();
        /**
         * sets the x value
         * @param value x value of mark
         */
        void setX(int value);
        /**
         * sets the y value
         * @param value y value of mark
         */
        void setY(int value);
}
