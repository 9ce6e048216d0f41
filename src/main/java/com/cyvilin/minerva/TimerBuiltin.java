/*
 * Provides five timer builtins, chosen by code 0 to 4 in evaluate: create, start, stop, close and
 * an is-active test. Other codes give failGoal. Every operation except create gets its MrvaTimer
 * from cell 0 through timer(), which loads the timer class once and converts the cell to that
 * type.
 */
package com.cyvilin.minerva;

class TimerBuiltin extends MinervaBuiltin
{
  private static Class timerClass = null;
  private AbstractMachine machine;
  static MrvaBipDescr[] descriptors =
      { new MrvaBipDescr("timer_create", 2),
        new MrvaBipDescr("timer_start", 2),
        new MrvaBipDescr("timer_stop", 1),
        new MrvaBipDescr("timer_close", 1),
        new MrvaBipDescr("timer_is_active", 1) };
  
  private MrvaTimer timer() throws MinervaException
  {
    // The class is looked up lazily and kept in a static field shared by all instances.
    if (timerClass == null)
      try {timerClass = Class.forName("com.cyvilin.minerva.MrvaTimer");}
      catch (ClassNotFoundException e) {}  
    
    return (MrvaTimer)machine.
              toObjectOfClass(machine.derefCell(0), timerClass);
  }
  
  private Literal stop() throws MinervaException
  {
    timer().clearDeadline();
    return trueGoal(1);
  }
  
  TimerBuiltin()
  {
    super(descriptors);
  }

  void register(AbstractMachine machine, int builtinIndex)
           throws MinervaSystemError
  {
    super.register(machine, builtinIndex);
    this.machine = machine;
  }
  
  private Literal isActive() throws MinervaException
  {
    return assignBoolean(1, timer().isArmed());
  }
  
  public Literal evaluate(int code) throws MinervaException
  {
    switch (code)
    {
      case 0: return create();
      case 1: return start();
      case 2: return stop();
      case 3: return close();
      case 4: return isActive();
      default: return machine.failGoal;
    }  
  }
  
  private Literal close() throws MinervaException
  {
    // close calls the timer's stop, while timer_stop only clears the deadline.
    timer().stop();
    return trueGoal(1);
  }
  
  private Literal start() throws MinervaException
  {
    long delay;
    final MrvaTimer theTimer = timer();
    delay = machine.toLongChecked(machine.derefCell(1));
    // Any current deadline is cleared before the new delay is set, so restarting a timer replaces
    // its deadline.
    theTimer.clearDeadline();
    theTimer.setDeadline(delay);
    return trueGoal(2);
  }
  
  private Literal create() throws MinervaException
  {
    return assignObject(2, new MrvaTimer(this, freezeTerm(0)));
  }
}
