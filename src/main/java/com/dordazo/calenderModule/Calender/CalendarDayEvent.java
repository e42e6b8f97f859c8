/*
 * Immutable value for one calendar cell event: a time in milliseconds, a display color and a
 * count. Equality and hashing use only the time and the color, so two events that differ only in
 * count are equal.
 */
package com.dordazo.calenderModule.Calender;

/**
 * Class that defines a single event: a time and the color that we will display in the cell.
 */
public class CalendarDayEvent {

  private final long timeInMillis;
  private final int color;
  private final int count;

  public CalendarDayEvent(long timeInMillis, int color, int count) {
    this.timeInMillis = timeInMillis;
    this.color = color;
    this.count = count;
  }

  public long getTimeInMillis() {
    return timeInMillis;
  }

  public int getColor() {
    return color;
  }

  public int getCount() {
    return count;
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    CalendarDayEvent event = (CalendarDayEvent) o;
    return color == event.color && timeInMillis == event.timeInMillis;
  }

  @Override public int hashCode() {
    // Folds the 64-bit time into an int by XOR of its high and low halves, then mixes in the
    // color; count is left out to stay consistent with equals.
    int result = (int) (timeInMillis ^ (timeInMillis >>> 32));
    result = 31 * result + color;
    return result;
  }

  @Override public String toString() {
    return "CalendarDayEvent{" + "timeInMillis=" + timeInMillis + ", color=" + color + ", count=" + count
        + '}';
  }
}
