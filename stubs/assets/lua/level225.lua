-- Stand-in for the game engine's content (the native engine and its levels are not here): level 225.
return { level = 225, moves = 15, target = 2000 }
