/*
 * Turns stroke point lists into Android Paths and converts them to and from a compact SVG-style
 * path string. The two Path builders take the same points and a scale factor applied to every
 * coordinate, but smooth them differently. getSvgPointsPath writes the first point as absolute and
 * each later point as an integer offset from the one before. getPoints reverses this by adding the
 * offsets back onto a running position.
 */
package com.welraria.common;

import android.graphics.Path;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ZBStrokeUtil {
    /**
     * Returns null for a null or empty list. From the second point on, each step starts its curve
     * at the previous point; the path's pen is then left part-way along that segment, so
     * consecutive curves chain together.
     */
    public static Path buildBezierPath(List<ZBStrokePoint> points, float scale) {
        Path path = null;
        try {
            if (points != null && points.size() > 0) {
                path = new Path();
                float preX = 0f;
                float preY = 0f;
                float stepX = 0f;
                float stepY = 0f;

                for (int i = 0; i < points.size(); i++) {
                    ZBStrokePoint current = points.get(i);
                    if (i == 0) {
                        preX = current.getX() * scale;
                        preY = current.getY() * scale;
                        path.moveTo(preX, preY);
                    } else {
                        ZBStrokePoint previous = points.get(i - 1);
                        // Steps are in scaled units, so the 1-unit threshold below depends on
                        // scale.
                        stepX = (current.getX() - previous.getX()) * scale;
                        stepY = (current.getY() - previous.getY()) * scale;
                        float p1x = 0;
                        float p1y = 0;
                        double dis = Math.sqrt(Math.pow(stepX, 2) + Math.pow(stepY, 2));
                        p1x = previous.getX() * scale;
                        p1y = previous.getY() * scale;
                        // For a short step the quadratic uses the previous point as control and
                        // ends half-way, e.g. previous (0,0) to current (1,0) ends at (0.5,0).
                        if (dis <= 1) {
                            path.quadTo(p1x, p1y, p1x + (stepX / 2f), p1y + (stepY / 2f));
                        } else {
                            // For a longer step the curve ends two thirds along: previous (0,0) to
                            // current (3,0), scale 1, gives controls (0,0) and (1,0) and end
                            // (2,0).
                            path.cubicTo(p1x, p1y, p1x + (stepX / 3f), p1y + (stepY / 3f),
                                    p1x + (2 * stepX / 3f), p1y + (2 * stepY / 3f));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * First inserts two points at each third of every segment, then draws cubics through the
     * denser list, taking points in groups of three. A null or empty input throws inside the try,
     * so the method returns null.
     */
    public static Path buildBezierPath2(List<ZBStrokePoint> oldPoints, double scale) {
        try {
            List<ZBStrokePoint> points = new ArrayList<>(); //用于拟合的新坐标
            points.add(oldPoints.get(0));
            for (int i = 1; i < oldPoints.size(); i++) {
                for (int dx = 1; dx < 3; dx++) {
                    ZBStrokePoint newPoint = new ZBStrokePoint();
                    // getX returns int, so the third is integer division: (0,0) to (10,0) gives
                    // (3,0) and (6,0).
                    newPoint.setX((oldPoints.get(i).getX() - oldPoints.get(i - 1).getX()) / 3 * dx + oldPoints.get(i - 1).getX());
                    newPoint.setY((oldPoints.get(i).getY() - oldPoints.get(i - 1).getY()) / 3 * dx + oldPoints.get(i - 1).getY());
                    // Only inserted points are checked; for (0,0) to (2,0) both thirds round to
                    // (0,0) and are skipped.
                    if (newPoint.getX() != points.get(points.size() - 1).getX()
                            || newPoint.getY() != points.get(points.size() - 1).getY()) {  //跳过与上一个点重合的点
                        points.add(newPoint);
                    }
                }
                // Original points are always kept, even if they repeat the last one.
                points.add(oldPoints.get(i));
            }
            Path path = new Path();
            int n = points.size();
            // A lone point becomes a zero-length line so it can still be drawn as a dot.
            if (n == 1) {
                float a1x = (float) (points.get(0).getX() * scale);
                float a1y = (float) (points.get(0).getY() * scale);
                path.moveTo(a1x, a1y);
                path.lineTo(a1x, a1y);
            } else if (n == 2) {
                float a1x = (float) (points.get(0).getX() * scale);
                float a1y = (float) (points.get(0).getY() * scale);
                float b1x = (float) (points.get(1).getX() * scale);
                float b1y = (float) (points.get(1).getY() * scale);
                path.moveTo(a1x, a1y);
                path.quadTo(a1x, a1y, b1x, b1y);
            } else {
                path.moveTo((float) (points.get(0).getX() * scale), (float) (points.get(0).getY() * scale));
                // Points i-2 and i-1 are the controls and point i is the end, so each pass moves
                // the pen two points forward.
                for (int i = 2; i < n; i += 2) {
                    float a1x = (float) (points.get(i - 2).getX() * scale);
                    float a1y = (float) (points.get(i - 2).getY() * scale);
                    float b1x = (float) (points.get(i - 1).getX() * scale);
                    float b1y = (float) (points.get(i - 1).getY() * scale);
                    float b2x = (float) (points.get(i + 0).getX() * scale);
                    float b2y = (float) (points.get(i + 0).getY() * scale);
                    path.cubicTo(a1x, a1y, b1x, b1y, b2x, b2y);
                    // Counts the points left after i, e.g. n=6 gives 3 at i=2, so the loop goes on
                    // to i=4, where one remains.
                    switch (n - i - 1) {
                        case 0:
                            return path;
                        // A single leftover point is reached with a quadratic whose control is the
                        // pen's current point.
                        case 1:
                            a1x = (float) (points.get(n - 2).getX() * scale);
                            a1y = (float) (points.get(n - 2).getY() * scale);
                            b1x = (float) (points.get(n - 1).getX() * scale);
                            b1y = (float) (points.get(n - 1).getY() * scale);
                            path.quadTo(a1x, a1y, b1x, b1y);
                            return path;
                        // Two leftover points form one more cubic starting from point n-3, where
                        // the pen already is.
                        case 2:
                            a1x = (float) (points.get(n - 3).getX() * scale);
                            a1y = (float) (points.get(n - 3).getY() * scale);
                            b1x = (float) (points.get(n - 2).getX() * scale);
                            b1y = (float) (points.get(n - 2).getY() * scale);
                            b2x = (float) (points.get(n - 1).getX() * scale);
                            b2y = (float) (points.get(n - 1).getY() * scale);
                            path.cubicTo(a1x, a1y, b1x, b1y, b2x, b2y);
                            return path;
                        default:
                            break;
                    }
                }
            }
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns "" for a null or empty list. For (10,20),(13,18),(13,18),(11,25) it builds "M10
     * 20l3-2-2 7": the repeated point adds nothing, and the minus sign stands in for the space.
     */
    public static String getSvgPointsPath(List<ZBStrokePoint> points) {
        if(points==null || points.size()==0){
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        int tempX = 0;
        int tempY = 0;
        if (points != null && points.size() > 0) {
            ZBStrokePoint currentPoint = points.get(0);
            // The "l" is appended even for one point, which getPoints relies on to split the
            // string in two.
            stringBuilder.append("M" + currentPoint.getX() + " " + currentPoint.getY() + "l");
            tempX = currentPoint.getX();
            tempY = currentPoint.getY();

            if (points.size() > 1) {
                currentPoint = points.get(1);
                int x = currentPoint.getX() - tempX;
                int y = currentPoint.getY() - tempY;
                tempX = currentPoint.getX();
                tempY = currentPoint.getY();


                stringBuilder.append(x);
                // Negative numbers need no space, because the minus sign separates them from the
                // number before.
                if (y >= 0) {
                    stringBuilder.append(" ");
                }
                stringBuilder.append(y);

                for (int i = 2; i < points.size(); i++) {
                    currentPoint = points.get(i);

                    x = currentPoint.getX() - tempX;
                    y = currentPoint.getY() - tempY;
                    tempX = currentPoint.getX();
                    tempY = currentPoint.getY();
                    // A zero offset is skipped only from the third point on; the first offset is
                    // always written, even 0 0.
                    if (x != 0 || y != 0) {
                        if (x >= 0) {
                            stringBuilder.append(" ");
                        }
                        stringBuilder.append(x);
                        if (y >= 0) {
                            stringBuilder.append(" ");
                        }
                        stringBuilder.append(y);
                    }
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Parses the getSvgPointsPath format back into points, each with fixed pressure 100. A single
     * point "M10 20l" keeps the empty part after the "l", so it reads back as that one point.
     */
    public static List<ZBStrokePoint> getPoints(String svgStrokePath) {
        List<ZBStrokePoint> points = new ArrayList<>();
        if (!TextUtils.isEmpty(svgStrokePath)) {
            // The limit of -1 keeps a trailing empty part, so "M10 20l" still splits into exactly
            // two parts.
            String[] oneStroke = svgStrokePath.split("l", -1);
            // Any other count, such as a string with a second "l", gives an empty list.
            if (oneStroke.length == 2) {
                try {
                    int x = 0;
                    int y = 0;

                    String[] xy = oneStroke[0].replaceFirst("M", "").split(" ");
                    x = Integer.parseInt(xy[0].trim());
                    y = Integer.parseInt(xy[1].trim());
                    points.add(new ZBStrokePoint(x, y, 100));

                    // Putting a space before each minus restores separators: "3-2-2 7" becomes "3
                    // -2 -2 7", read as pairs (3,-2) and (-2,7).
                    oneStroke[1] = oneStroke[1].replace("l", "").replaceAll("-", " -").trim();
                    String[] xyOffset = oneStroke[1].split(" ");
                    // The offsets add up onto the start, so (10,20) goes to (13,18), then to
                    // (11,25).
                    for (int j = 0; j < xyOffset.length; j += 2) {
                        try {
                            // A trailing number without a partner is ignored.
                            if (j + 1 < xyOffset.length) {
                                x += Integer.parseInt(xyOffset[j].trim());
                                y += Integer.parseInt(xyOffset[j + 1].trim());
                                points.add(new ZBStrokePoint(x, y, 100));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return points;
    }

}
