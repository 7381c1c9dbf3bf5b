component {
  function bar() { return 1; }
}
