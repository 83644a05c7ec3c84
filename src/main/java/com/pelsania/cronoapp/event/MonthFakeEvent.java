/*
 * A list item that marks a month instead of a real event: it carries a start date, a background
 * resource id and display text. It answers false to the Crono and Android kind checks and true to
 * the month and all-day checks.
 */
package com.pelsania.cronoapp.event;

public class MonthFakeEvent extends BaseEvent
{
   private int mResId;
   private String mDisplay;

   public MonthFakeEvent(EventDate startDate, int resId, String display)
   {
      super(startDate);
      mResId = resId;
      mDisplay = display;
   }

   public int getResId()
   {
      return mResId;
   }

   public String getText()
   {
      return mDisplay;
   }

   @Override
   public boolean isMonthFakeEvent()
   {
      return true;
   }

   @Override
   public boolean isCronoEvent()
   {
      return false;
   }

   @Override
   public boolean isAndroidEvent()
   {
      return false;
   }

   @Override
   public boolean isAllDay()
   {
      return true;
   }
}
